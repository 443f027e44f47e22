/*
 * Loads app settings once from the bundled asset app_setup.xml and exposes them as public fields
 * on one shared instance. get() builds the instance on its first call, and the private constructor
 * runs load(). load() reads the asset text and registers SAX start listeners on four children of
 * the app root element, each copying attributes into fields. Any read or parse failure is printed
 * and swallowed, so fields keep their defaults, or whatever a listener had already set before the
 * failure.
 */
package com.Dranetra.Donbass;

import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.Dranetra.utils.FileUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;

public class AppSetup {

    /**
     * These true defaults last only while no config element has been parsed; once one is, a
     * missing attribute turns the flag false.
     */
    public boolean enableAds = true;
    public boolean enableIap = true;
    public String billingPublicKey;
    public String images, playlistUrl, versionUrl;

    private static AppSetup instance;

    private AppSetup() {
        try {
            load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so two threads racing on the first call still share one instance. MyApp's
     * constructor must already have run, because load() reads its context.
     */
    public synchronized static AppSetup get() {
        if (instance == null) {
            instance = new AppSetup();
        }
        return instance;
    }

    /**
     * An asset read failure escapes to the constructor, which prints it and leaves every field at
     * its default.
     */
    private void load() throws UnsupportedEncodingException, IOException {
        String xml = FileUtils.readAssetTextFile(MyApp.getContext(), "app_setup.xml");

        RootElement root = new RootElement("app");
        root.getChild("billing").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                billingPublicKey = attributes.getValue("key");
            }
        });

        root.getChild("paths").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                images = attributes.getValue("images");
            }
        });

        root.getChild("files").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                playlistUrl = attributes.getValue("playlist");
                versionUrl = attributes.getValue("version");
            }
        });

        root.getChild("config").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Boolean.valueOf gives true only for "true" in any letter case, so
                // enableAds="yes" or an absent attribute yields false.
                enableAds = Boolean.valueOf(attributes.getValue("enableAds"));
                enableIap = Boolean.valueOf(attributes.getValue("enableIap"));
            }
        });
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

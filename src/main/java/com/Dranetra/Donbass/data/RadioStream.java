/*
 * Holds one stream's URL, bitrate and StreamType, all set once by the constructor.
 */
package com.Dranetra.Donbass.data;

public class RadioStream {
    int bitrate;
    StreamType type;
    String streamUrl;

    public RadioStream(String streamUrl, int bitrate, StreamType type){
        this.streamUrl = streamUrl;
        this.bitrate = bitrate;
        this.type = type;
    }
}

/*
 * Pairs a recording's filename with its date; natural ordering compares dates only, so sorting a
 * list puts the earliest first.
 */
package com.Dranetra.Donbass.data;

import java.util.Date;

public class RecordingFile implements Comparable<RecordingFile> {
    public String filename;
    public Date date;
    public RecordingFile(String filename, Date date) {
        this.filename = filename;
        this.date = date;
    }

    @Override
    public int compareTo(RecordingFile another) {
        return date.compareTo(another.date);
    }
}

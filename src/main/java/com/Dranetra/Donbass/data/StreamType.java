/*
 * Enumerates stream audio formats: MP3, AAC and UNKNOW.
 */
package com.Dranetra.Donbass.data;

public enum StreamType {
    MP3,
    AAC,
    UNKNOW
}

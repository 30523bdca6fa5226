/*
 * Holds one output stream that startRecord opens; record then writes each chunk to it in call
 * order and flushes after every write, so startRecord must run first.
 */
package com.mm.pc;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends recorded stream data to one file.
 */
public class FileRecorder {
    private FileOutputStream out;

    public void startRecord(String filePath) throws FileNotFoundException {
        out = new FileOutputStream(filePath);
    }

    public void record(byte[] data, int offset, int length) throws IOException {
        out.write(data, offset, length);
        out.flush();
    }
}

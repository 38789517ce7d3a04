/*
 * Replacement of the maker's com.kazina.j library, written for this project from its callers:
 * a settings file of key=value lines, as java.util.Properties reads and writes them.
 */
package com.kazina.j;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.function.Function;

/** 設定ファイル。読み込みは生成時、書き込みは updateFile で行う。 */
public class KzIniFile {
    private final File file;
    private final Properties values = new Properties();

    /** 設定ファイルを読み込む。存在しないファイルは空として扱う。 */
    public KzIniFile(String fileName) throws IOException {
        file = new File(fileName);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            }
        }
    }

    /** 文字列を読む。キーがなければ既定値を返す。 */
    public String readString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    public void writeString(String key, String value) {
        values.setProperty(key, value);
    }

    /** 数値を読む。キーがないか読めなければ既定値を返す。 */
    private <T> T readNumber(String key, T defaultValue, Function<String, T> parser) {
        String s = values.getProperty(key);
        try {
            return s == null ? defaultValue : parser.apply(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double readDouble(String key, double defaultValue) {
        return readNumber(key, defaultValue, Double::valueOf);
    }

    public float readFloat(String key, float defaultValue) {
        return readNumber(key, defaultValue, Float::valueOf);
    }

    public int readInt(String key, int defaultValue) {
        return readNumber(key, defaultValue, Integer::valueOf);
    }

    public byte readByte(String key, byte defaultValue) {
        return readNumber(key, defaultValue, Byte::valueOf);
    }

    public boolean readBool(String key, boolean defaultValue) {
        String s = readString(key, "" + defaultValue).trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public void writeDouble(String key, double value) {
        writeString(key, "" + value);
    }

    public void writeFloat(String key, float value) {
        writeString(key, "" + value);
    }

    public void writeInt(String key, int value) {
        writeString(key, "" + value);
    }

    public void writeByte(String key, byte value) {
        writeString(key, "" + value);
    }

    public void writeBool(String key, boolean value) {
        writeString(key, "" + value);
    }

    /** ウィンドウの位置と大きさを読む。ないものは現在の値のまま。 */
    public void readWindowPos(String ident, Window window) {
        Rectangle r = window.getBounds();
        window.setBounds(readInt(ident + ".Left", r.x), readInt(ident + ".Top", r.y),
                readInt(ident + ".Width", r.width), readInt(ident + ".Height", r.height));
    }

    public void writeWindowPos(String ident, Window window) {
        Rectangle r = window.getBounds();
        writeInt(ident + ".Left", r.x);
        writeInt(ident + ".Top", r.y);
        writeInt(ident + ".Width", r.width);
        writeInt(ident + ".Height", r.height);
    }

    /** すべての値をファイルに書き込む。 */
    public void updateFile(KzApplication app) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, app.appName());
        }
    }
}

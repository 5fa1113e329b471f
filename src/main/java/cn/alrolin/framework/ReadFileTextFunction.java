package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * JS binding that reads a whole file as text. The arguments are the path and an optional charset
 * name, which defaults to UTF-8.
 */
public final class ReadFileTextFunction implements JavaCallback {
    public final FileJsObject host;

    public ReadFileTextFunction(FileJsObject host) {
        this.host = host;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        String charsetName = args.length() >= 2 ? args.getString(1) : "UTF-8";
        String path = args.getString(0);
        this.host.getClass();
        File file = new File(path);
        // A missing or unreadable file gives an empty string, and so does an unsupported charset.
        if (file.exists()) {
            // The buffer is sized from the file length cast to int.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                new DataInputStream(fileInputStream).readFully(bytes);
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                return "";
            } catch (IOException e4) {
                e4.printStackTrace();
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
                return "";
            } catch (Throwable th) {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e6) {
                        e6.printStackTrace();
                    }
                }
                // Throwables other than IOException reach the script after the stream is closed.
                throw th;
            }
            try {
                return new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e7) {
                e7.printStackTrace();
            }
        }
        return "";
    }
}

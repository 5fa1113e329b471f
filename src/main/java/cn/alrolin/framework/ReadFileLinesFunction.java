package cn.alrolin.framework;

import com.quickjs.JSArray;
import com.quickjs.JSObject;
import com.quickjs.JavaCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ReadFileLinesFunction implements JavaCallback {
    public final FileJsObject host;

    public ReadFileLinesFunction(FileJsObject host) {
        this.host = host;
    }

    @Override
    public final Object invoke(JSObject receiver, JSArray args) {
        // 参数: 路径, 行号, 可选编码
        String charsetName = args.length() >= 3 ? args.getString(2) : "UTF-8";
        // With fewer than two arguments it returns null without opening the file.
        if (args.length() < 2) {
            return null;
        }
        String path = args.getString(0);
        int lineNumber = args.getInteger(1);
        this.host.getClass();
        String line = null;
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName));
            // Line numbers start at 1, so lineNumber 3 returns the third line. Zero, negative or
            // past-the-end numbers read to the end of the file and return null.
            int i = 1;
            while (true) {
                try {
                    line = bufferedReader.readLine();
                    if (line == null || i == lineNumber) {
                        break;
                    }
                    i++;
                } catch (Throwable th) {
                    try {
                        bufferedReader.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            }
            bufferedReader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return line;
    }
}

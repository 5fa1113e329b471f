package com.benjaminwan.ocrlibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Stand-in for the native OCR engine com.benjaminwan.ocrlibrary (its models and JNI library run on
 * Android only). It hands the image to the machine's tesseract (tesseract-ocr with eng and chi_sim)
 * in a process and reads the words with their boxes from its TSV output, joined into lines.
 * The model folder and the remote server address are kept but not used: tesseract has its own data.
 */
public final class OcrEngine {
    private static OcrEngine instance;
    public String basePath;
    public String remoteServer;

    public static synchronized OcrEngine getInstance() {
        if (instance == null) instance = new OcrEngine();
        return instance;
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    public void setRemoteServer(String address) {
        remoteServer = address;
    }

    /**
     * Null when tesseract cannot run; an empty result when it finds no text.
     */
    public OcrResult detect(Mat image) {
        File png = null;
        try {
            png = File.createTempFile("ocr", ".png");
            Imgcodecs.imwrite(png.getAbsolutePath(), image);
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout",
                    "-l", "eng+chi_sim", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start();
            OcrResult result = new OcrResult();
            // one entry per line: its words and their union box
            Map<String, Object[]> lines = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    String[] f = row.split("\t", -1);
                    if (f.length < 12 || !"5".equals(f[0]) || f[11].trim().isEmpty()) continue;
                    String key = f[2] + "." + f[3] + "." + f[4];
                    int x = Integer.parseInt(f[6]), y = Integer.parseInt(f[7]);
                    int r = x + Integer.parseInt(f[8]), b = y + Integer.parseInt(f[9]);
                    Object[] line = lines.get(key);
                    if (line == null) {
                        lines.put(key, new Object[]{new StringBuilder(f[11].trim()), new int[]{x, y, r, b}});
                    } else {
                        StringBuilder text = (StringBuilder) line[0];
                        String word = f[11].trim();
                        // Chinese words are joined without a space
                        if (!(isCjk(text.charAt(text.length() - 1)) && isCjk(word.charAt(0)))) text.append(' ');
                        text.append(word);
                        int[] box = (int[]) line[1];
                        box[0] = Math.min(box[0], x);
                        box[1] = Math.min(box[1], y);
                        box[2] = Math.max(box[2], r);
                        box[3] = Math.max(box[3], b);
                    }
                }
            }
            if (process.waitFor() != 0) return null;
            for (Object[] line : lines.values()) {
                int[] box = (int[]) line[1];
                result.blocks.add(new TextBlock(line[0].toString(), new Rect(box[0], box[1], box[2] - box[0], box[3] - box[1])));
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (png != null) png.delete();
        }
    }

    private static boolean isCjk(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}

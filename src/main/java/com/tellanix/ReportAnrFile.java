/*
 * Pulls this app's latest ANR trace out of the system traces file and skips a trace that was
 * already reported. getAnrContent runs cat on /data/anr/traces.txt and feeds its output to
 * FilterFileContent. That method keeps the block that starts one line before "Cmd line: " plus
 * packageName and ends at a line starting "----- end".
 */
package com.tellanix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ReportAnrFile {
    private Context context;
    private String packageName;
    /**
     * Static, so it holds the last result across instances; if cat fails to start, the earlier
     * value is returned.
     */
    private static String anrContent = "";

    //构造函数
    public ReportAnrFile(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    private String FilterFileContent(InputStreamReader inputStreamReader) {
        String allString = "";
        try {
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = "";
            String lastCPUTime = "";
            List<String> listString = new ArrayList<String>();
            boolean isFirst = false;
            while ((line = br.readLine()) != null) {
                // The line read just before this one acts as the trace's stamp. If it equals the
                // stamp stored under time in the anr preferences, the scan stops with nothing
                // collected; otherwise the new stamp is stored.
                if (("Cmd line: " + packageName).equals(line)) {
                    String anrlastTime = context.getSharedPreferences("anr", Context.MODE_PRIVATE).getString("time", "");
                    if (lastCPUTime.equals(anrlastTime)) {//去除重复上报，如果anr文件的时间一样
                        break;
                    } else {
                        isFirst = true;
                        listString.add(lastCPUTime);//anr时间
                        SharedPreferences.Editor editor = context.getSharedPreferences("anr", Context.MODE_PRIVATE).edit();
                        editor.putString("time", lastCPUTime);
                        editor.commit();
                    }
                }

                // Once collecting, the match line itself and every later line through the end
                // marker are kept.
                if (isFirst) {
                    listString.add(line);
                    if (line.startsWith("----- end")) {
                        break;
                    }
                }
                lastCPUTime = line;
            }

            br.close();
            // Each kept line is prefixed with \r\n, so a non-empty result starts with a line
            // break; the result stays empty when no block was found.
            if (listString.size() > 0) {
                allString = "";
                for (int i = 0; i < listString.size(); i++) {
                    allString += "\r\n" + listString.get(i);
                }
            }
        } catch (Exception e) {
            System.out.println("操作出错");
            e.printStackTrace();
        }
        return allString;
    }

    public String getAnrContent() {
        try {
            Process process = Runtime.getRuntime().exec("cat " + "/data/anr/traces.txt");
            anrContent = FilterFileContent(new InputStreamReader(process.getInputStream()));
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return anrContent;
    }
}

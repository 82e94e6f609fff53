/*
 * Reports device state for the app: CPU load parsed from top output, available and total memory as
 * readable sizes, and whether the app's process is in the foreground. getCpuRate hands the parsing
 * to a background thread and returns the static value from an earlier run. Its result therefore
 * lags by at least one call and is 0 until a run finishes.
 */
package com.evvirio.gd145.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class SystemUtil {
    /**
     * Written by the background threads that getCpuRate starts.
     */
    private static int cpuRate;

    public static int getCpuRate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cpuRate=getProcessCpuRate();

            }
        }).start();
        return cpuRate;
    }
    //cpu占有率
    private static int getProcessCpuRate() {

        StringBuilder tv = new StringBuilder();
        int rate = 0;

        try {
            String Result;
            Process p;
            p = Runtime.getRuntime().exec("top -n 1");

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            while ((Result = br.readLine()) != null) {
                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    // Expects the first non-blank line to look like User 5%, System 3%: splitting
                    // on % and then on User and System leaves 5 and 3, giving 8. Any other shape
                    // throws an unchecked exception that the IOException catch does not handle,
                    // which ends that thread without updating cpuRate.
                    String[] CPUusr = Result.split("%");
                    tv.append("USER:" + CPUusr[0] + "\n");
                    String[] CPUusage = CPUusr[0].split("User");
                    String[] SYSusage = CPUusr[1].split("System");
                    tv.append("CPU:" + CPUusage[1].trim() + " length:"
                            + CPUusage[1].trim().length() + "\n");
                    tv.append("SYS:" + SYSusage[1].trim() + " length:"
                            + SYSusage[1].trim().length() + "\n");

                    rate = Integer.parseInt(CPUusage[1].trim())
                            + Integer.parseInt(SYSusage[1].trim());
                    break;
                }
            }
            br.close();
            p.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(""+rate);
         return rate;
    }
    //获取可用内存
    public static String getAvailMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Formatter turns the byte count into a unit string such as MB for display.
        return Formatter.formatFileSize(context, mi.availMem);// 将获取的内存大小规格化
    }
    //获取总内存
    private String getTotalMemory(Context context) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
            // The first meminfo line is MemTotal, a number and kB, so fields[1] is the number:
            // 2048000 kB becomes 2048000 times 1024 bytes.
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }
            initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            bufferedReader.close();

        } catch (IOException e) {
        }
        // After an IOException the total stays 0, and the formatted 0 is returned.
        return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }
    //是否在前台
    public static boolean isForeground(Context context){

        // A null context returns false; otherwise the result is true only if a process named after
        // the package currently has foreground importance.
        if(context != null){
            ActivityManager am = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo rapi : processes) {
				if (rapi.processName.equals(context.getPackageName()) && rapi.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
        }
        return false;
        
    }
}

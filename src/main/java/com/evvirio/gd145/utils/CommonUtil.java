package com.evvirio.gd145.utils;

/**
 * <p>@Description: 通用工具类 </p>.
 */
public class CommonUtil {

    /**
     * <p> tag def. </p>.
     */
    private static final String METHOD_NAME = "Log";
    private static final int START_INDEX = 3;
    private static final int MAX_LENGTH = 20;


    /**
     * <p> @Description: 获取调用者的名字. </p>
     * @param startIndex, the start index of call stack
     * @param length, the length of call stack
     * @return  the stack of caller
     */
    public static String getCallerName(int startIndex, int length) {
        String methodName = "";
        int count = 0;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            if (count >= length) {
                break;
            }
            if (i >= startIndex) {
                methodName += (i > startIndex) ? " < " : "";
                methodName += elements[i].getMethodName();
                count++;
            }
        }
        methodName = (methodName.isEmpty()) ? "None" : methodName + "";
        return methodName;
    }

    /**
     * <p> @Description: 获取调用者的名字. </p>
     * @return  the stack of caller
     */
    public static String getCallerName() {
        return getCallerName(START_INDEX, MAX_LENGTH);
    }

    /**
     * <p> @Description: 获取标示 .</p>
     * @return  the tag of caller
     */
    private static String getTag() {
        // Finds the first frame whose method is named Log. The tag is the file and line of the
        // next frame, which is the code that called Log. The result is "NONE" when no such frame
        // exists.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getMethodName().equals(METHOD_NAME)) {
                return "(" + elements[i + 1].getFileName() + ":" + elements[i + 1].getLineNumber() + ")";
            }
        }
        return "NONE";
    }

    /**
     * <p> @Description: print message with stack. </p>
     * @param msg, your message
     */
    public static void Log(String msg) {
        android.util.Log.v(getTag(), getCallerName() + " " + msg);
    }
}

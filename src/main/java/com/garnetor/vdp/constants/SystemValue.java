/*
 * Holds mutable public static flags and an int that any code can read and overwrite directly.
 */
package com.garnetor.vdp.constants;

public class SystemValue {

    public static boolean isCallRunning = false;   //设备呼叫来电时，记录是否正在振铃

    public static int ISPLAY = 0;

    public static boolean appIsStarting = false;   //app未启动时，设备来电显示图片的处理

    public static boolean is433Matching = false;   //是否在433对码中
}

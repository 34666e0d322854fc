/*
 * Build-time constants naming the package, source branch, commit hash, commit message and time,
 * build time, and the operating system and user that made the build; the class holds only static
 * strings and no logic.
 */
package com.zennetra.picamera;

public class GitBuildInfo {
   public static final String packageName = "com.zennetra.picamera";
   public static final String gitBranch = "refs/heads/master";
   public static final String authorName = "developer";
   public static final String authorEmail = "developer@mail.example";
   public static final String commitHash = "a2feec710cb6c28a35b3f874e0c295d665e5b15d";
   public static final String commitMessage = "【修改功能-消费摄像头IPC-app终端】;1、去掉小米应用商店检测出的开机自启动广播接收器定义的Action;2、修改版本号v2.23.06 -> v2.23.07;【影响范围】推送;";
   public static final String commitTime = "2023-04-24 09:59:15";
   public static final String buildTime = "2023-04-24 09:59:46";
   public static final String buildOs = "Windows 10";
   public static final String buildUser = "developer";

}

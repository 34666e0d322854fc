/*
 * Selects one build-type sentinel and one channel sentinel by comparing string literals, then runs
 * their checks in that order. Everything is static, and any failure surfaces as an exception from
 * runChecks: IllegalArgumentException when no name matches, or whatever the chosen sentinel's
 * check throws.
 */
package com.zennetra.picamera.sentinel;

import android.text.TextUtils;

/**
 * 哨兵创造流程，创造出来的哨兵全部配置完毕、仅只缺少执行了。
 */
public class SentinelFactory {

    /**
     * 创建并执行所有哨兵
     */
    public static void runChecks() {
        BuildTypeSentinelInterface buildTypeSentinel = createBuildTypeSentinel();
        // This check runs before the channel sentinel is even created, so a build-type failure
        // means no channel check happens.
        buildTypeSentinel.check();

        AliChannelSentinelInterface aliChannelSentinel = createChannelSentinel();
        aliChannelSentinel.check();
    }

    private static AliChannelSentinelInterface createChannelSentinel() {
        AliChannelSentinelInterface sentinel;
        // Each branch compares a candidate name with the fixed literal aliProductionChannel, so
        // only the aliProductionChannel branch matches and AliProductionChannelSentinel is
        // returned; selecting another channel means changing that second literal in every branch.
        if (TextUtils.equals("aliDevelopChannel", "aliProductionChannel")) {
            sentinel = new AliDevelopChannelSentinel();
        } else if (TextUtils.equals("aliProductionChannel", "aliProductionChannel")) {
            sentinel = new AliProductionChannelSentinel();
        } else if (TextUtils.equals("aliOverseaDevelop", "aliProductionChannel")) {
            sentinel = new AliOverseaDevelopSentinel();
        } else if (TextUtils.equals("aliOverseaProduction", "aliProductionChannel")) {
            sentinel = new AliOverseaProductionSentinel();
        } else if (TextUtils.equals("aliGDGuangdian", "aliProductionChannel")) {
            // aliGDGuangdian maps to the same sentinel class as aliDevelopChannel.
            sentinel = new AliDevelopChannelSentinel();
        } else if (TextUtils.equals("quickDevelopment", "aliProductionChannel")) {
            sentinel = new QuickDevelopmentSentinel();
        } else {
            throw new IllegalArgumentException(
                    "create AliChannelSentinelInterface failed. unknown buildType: [aliProductionChannel]");
        }

        return sentinel;
    }

    private static BuildTypeSentinelInterface createBuildTypeSentinel() {
        BuildTypeSentinelInterface sentinel;
        // Here the fixed literal is release, so only the second branch matches and
        // ReleaseBuildTypeSentinel is chosen.
        if (TextUtils.equals("debug", "release")) {
            sentinel = new DebugBuildTypeSentinel();
        } else if (TextUtils.equals("release", "release")) {
            sentinel = new ReleaseBuildTypeSentinel();
        } else {
            throw new IllegalArgumentException(
                    "create BuildTypeSentinelInterface failed. unknown buildType: [aliProductionChannel]");
        }

        return sentinel;
    }
}

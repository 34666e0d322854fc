/*
 * Contract that each version-specific installer implements: install the APK at a path and report
 * the outcome as an InstallResult.
 */
package com.sky.install;

interface Installer
{
    InstallResult install2(String filePath);
}

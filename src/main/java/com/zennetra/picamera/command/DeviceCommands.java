/*
 * Holds the command lines and single words for the camera's command tools as static string
 * constants, plus two int constants. Most entries are complete lines of the form name -act list or
 * name -act set and are sent as they stand. Entries containing %d or %s are java.util.Formatter
 * templates, so their placeholders must be filled in order, for instance by String.format, before
 * sending. Shorter single words such as thresh or speaker stand apart from the command lines. The
 * only mutable member is PRODUCT, which is not final.
 */
package com.zennetra.picamera.command;

public class DeviceCommands {

    /**
     * Fixed pelcod20ctrl lines with no placeholders, used exactly as written; nothing can be added
     * to the bare cmd number.
     */
    public static final String PELCOD20_TYPE1_CMD14 = "pelcod20ctrl -type 1 -cmd 14";
    public static final String PELCOD20_TYPE1_CMD13 = "pelcod20ctrl -type 1 -cmd 13";
    public static final String PELCOD20_TYPE1_CMD15 = "pelcod20ctrl -type 1 -cmd 15";

    public static final String PRESETCFG_LIST = "presetcfg -act list";

    public static final String FOLLOWCFG_AUTO = "followcfg -act auto";

    public static final String VICFG_LIST = "vicfg -act list";

    /**
     * The whole option text goes in through one %s, so the caller writes the flag and value
     * itself: String.format(VICFG_SET, "-stren 2") gives vicfg -act set -stren 2, the same text
     * VICFG_SET_STREN yields for 2.
     */
    public static final String VICFG_SET = "vicfg -act set %s";

    public static final String OSDCFG_LIST = "osdcfg -act list";

    /**
     * Arguments go in the order nameen, timeen, bpsen as integers, then the name as text. For
     * example, format(1, 1, 0, "cam") gives osdcfg -act set -nameen 1 -timeen 1 -bpsen 0 -name
     * cam, keeping the two spaces before the name. Passing text to a %d slot throws
     * IllegalFormatConversionException.
     */
    public static final String OSDCFG_SET_NAME = "osdcfg -act set -nameen %d -timeen %d -bpsen %d -name  %s";

    /**
     * Deprecation only affects compilation: each use of the constant draws a warning, and the
     * string itself is an ordinary list command.
     */
    @Deprecated
    public static final String IRCFG_LIST_LEGACY = "ircfg -act list";
    /**
     * Its text is identical to DEVAPPOPT_LIST further down, so moving to that constant sends the
     * same command.
     */
    @Deprecated
    public static final String DEVAPPOPT_LIST_LEGACY = "devappopt -act list";


    public static final String MDMBCFG_LIST = "mdmbcfg -act list";

    public static final String MDMBCFG_SET = "mdmbcfg -act set %s";

    public static final String TIMECFG_LIST = "timecfg -act list";

    public static final String DEVVECFG_LIST = "devvecfg -act list";

    public static final String HUMANDETECTCFG_LIST = "humandetectcfg -act list";


    public static final String HUMANDETECTCFG_SET = "humandetectcfg -act set %s";
    public static final String DEVICE_INFO_LIST = "device_info -act list";


    public static final String VGLINE_LIST = "vgline -act list";
    public static final String BOOTARGS_LIST = "bootargs -act list";
    public static final String VGRECT_LIST = "vgrect -act list";

    public static final String VGLINE_SET = "vgline -act set %s";
    public static final String VGRECT_SET = "vgrect -act set %s";
    public static final String VICFG_SET_STREN = "vicfg -act set -stren %d";
    public static final String VICFG_SET_REVERSE = "vicfg -act set -reverse %d";

    public static final String OBJECTDETECT_LIST = "objectdetect -act list";
    /**
     * Same text as OBJECTDETECT_LIST, so either name produces the identical command.
     */
    public static final String OBJECTDETECT_LIST_ALT = "objectdetect -act list";
    public static final String OTAINFOCFG_LIST = "otainfocfg -act list";

    public static final String AUTOREBOOT_LIST = "autoreboot -act list";
    public static final String DISKCOUNT_LIST = "diskcount -act list";
    /**
     * The index goes in through %s, which accepts any argument type: format(DISKINFO_LIST_INDEX,
     * 0) gives diskinfo -act list -index 0. DISKFORMAT_LIST_INDEX fills the same way.
     */
    public static final String DISKINFO_LIST_INDEX = "diskinfo -act list -index %s";
    public static final String DISKFORMAT_LIST_INDEX = "diskformat -act list -index %s";
    public static final String DEVAPPOPT_LIST = "devappopt -act list";
    public static final String ETHCFG_LIST = "ethcfg -act list";
    public static final String LIGHTEXTCFG_LIST = "lightextcfg -act list";


    public static final String AUDIOCFG_LIST = "audiocfg -act list";
    public static final String AEAWBBLCCFG_LIST = "aeawbblccfg -act list";
    public static final String AEAWBBLCCFG_SET_NIGHTFACEMODE = "aeawbblccfg -act set -nightfacemode %d";
    /**
     * From here to SCREENENABLE the constants are single words with no -act option and no
     * placeholder, unlike the command lines around them.
     */
    public static final String IRSWITCHMODE = "irswitchmode";

    public static final String THRESH = "thresh";
    public static final String WEBTURNONLUX = "webturnonlux";
    public static final String ENABLE = "enable";
    public static final String BEGINHOUR = "beginhour";
    public static final String BEGINMIN = "beginmin";
    public static final String ENDHOUR = "endhour";
    public static final String ENDMIN = "endmin";
    public static final String LEVEL = "level";
    public static final String LIGHTCONTROL = "lightcontrol";
    public static final String STREN = "stren";
    public static final String ALARM_ENABLE = "alarm_enable";
    public static final String ALARM_TYPE = "alarm_type";
    public static final String SOUNDEN = "sounden";
    public static final String HUMANDISTANCE = "humandistance";
    public static final String SCREENENABLE = "screenenable";

    public static final String ALARMMANAGE_LIST = "alarmmanage -act list";
    public static final String ALARMAUDIO_LIST = "alarmaudio -act list";
    public static final String XPTAUDIOIN_LIST = "xptaudioin -act list";
    /**
     * Ends in a space and has no placeholder, so the value is appended by concatenation: adding 1
     * gives xptaudioin -act set -enable 1. XPTAUDIOOUT_SET_ENABLE below works the same way.
     */
    public static final String XPTAUDIOIN_SET_ENABLE = "xptaudioin -act set -enable ";
    public static final String INVOLUME = "involume";

    public static final String XPTAUDIOOUT_SET_ENABLE = "xptaudioout -act set -enable ";
    public static final String XPTAUDIOOUT_LIST = "xptaudioout -act list";
    public static final String OUTVOLUME = "outvolume";


    public static final String VERSION_LIST = "version -act list";
    public static final String XPTREBOOTPLAN_LIST = "xptrebootplan -act list";
    /**
     * Fills -enable and -time from integers and -repeat from text, in that order; a long is also
     * accepted in a %d slot.
     */
    public static final String XPTREBOOTPLAN_SET = "xptrebootplan -act set -enable %d -time %d -repeat %s";
    public static final String XPTTRACKER_LIST = "xpttracker -act list";
    public static final String XPTTRACKER_SET_ENABLE = "xpttracker -act set -enable %d";

    public static final String DEVRECORDCFG_LIST = "devrecordcfg -act list";
    public static final String OTA_UPGRADE_URL_SET = "otaUpgradeUrl -act set -url %s";

    public static final String SYSCTRL_LIST = "sysctrl -act list";
    public static final String SYSCTRLAPP_LIST = "sysctrlapp -act list";

    public static final String CA2MDCFG_LIST = "ca2mdcfg -act list";
    public static final String CA2VGLINECFG_LIST = "ca2vglinecfg -act list";
    public static final String CA2HUMANDETECTCFG_LIST = "ca2humandetectcfg -act list";
    public static final String CA2VGRECTCFG_LIST = "ca2vgrectcfg -act list";


    public static final String POWER_CMD1 = "power -cmd 1";


    public static final String SPEAKER = "speaker";
    public static final String MIC = "mic";
    /**
     * Unlike its neighbours this field is not final, so it can be reassigned at run time and every
     * reader sees the current value. Because it is not a compile-time constant, it is not inlined
     * into other classes either.
     */
    public static String PRODUCT = "product";
    public static final String VERSION = "version";
    public static final String OTA = "ota";
    public static final String VIEW_ANGLE = "view_angle";


    /**
     * Same text as TIMECFG_LIST above, so both names send one command.
     */
    public static final String TIMECFG_LIST_ALT = "timecfg -act list";
    /**
     * %d accepts int or long, so an epoch-second count held in a long can be passed directly.
     */
    public static final String TIMECFG_SET_EPOCH = "timecfg -act set -epoch_secs %d";
    public static final String TIMECFG_SET_TZ = "timecfg -act set -tz %d";
    /**
     * The time zone comes first and the epoch seconds second; swapping the arguments swaps the
     * values on the command line.
     */
    public static final String TIMECFG_SET_TZ_EPOCH = "timecfg -act set -tz %d -epoch_secs %d";


    public static final String SD = "sd";
    public static final String HD = "hd";
    public static final String IR = "ir";
    public static final String WHITE = "white";


    /**
     * Fixed type 1 lines: cmd 1 and 2 carry 50 in -data2, and cmd 3 and 4 carry 50 in -data1, so
     * no value can be chosen by the caller.
     */
    public static final String PELCOD20_TYPE1_CMD1_DATA2_50 = "pelcod20ctrl -type 1 -cmd 1 -data2 50";
    public static final String PELCOD20_TYPE1_CMD2_DATA2_50 = "pelcod20ctrl -type 1 -cmd 2 -data2 50";
    public static final String PELCOD20_TYPE1_CMD3_DATA1_50 = "pelcod20ctrl -type 1 -cmd 3 -data1 50";
    public static final String PELCOD20_TYPE1_CMD4_DATA1_50 = "pelcod20ctrl -type 1 -cmd 4 -data1 50";

    /**
     * These type 2 lines take the -data2 value through an integer placeholder instead of a fixed
     * 50.
     */
    public static final String PELCOD20_TYPE2_CMD2_DATA2 = "pelcod20ctrl -type 2 -cmd 2 -data2 %d";
    public static final String PELCOD20_TYPE2_CMD3_DATA2 = "pelcod20ctrl -type 2 -cmd 3 -data2 %d";

    /**
     * The integer for -data2 comes first, then the packet text through %s.
     */
    public static final String PELCOD20_TYPE2_CMD1_PACKET = "pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s";

    public static final String PELCOD20_TYPE1_CMD9 = "pelcod20ctrl -type 1 -cmd 9";
    public static final String PELCOD20_TYPE1_CMD10 = "pelcod20ctrl -type 1 -cmd 10";
    public static final String PELCOD20_TYPE1_CMD11 = "pelcod20ctrl -type 1 -cmd 11";
    public static final String PELCOD20_TYPE1_CMD12 = "pelcod20ctrl -type 1 -cmd 12";


    public static final String DUPLEX = "duplex";
    public static final String PTZ = "ptz";


    public static final String FACTORY_DEFAULT_CMD64 = "do_factory_def -cmd 64";

    public static final String SD_INTERRUPT = "sd_interrupt";

    /**
     * These two are int rather than String, so they can go straight into %d slots such as -enable
     * %d.
     */
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;

}

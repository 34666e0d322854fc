/*
 * Builds flag-style command strings and turns semicolon-separated key=value replies into Java
 * objects. The static helpers and CommandBuilder produce strings such as "avcfg -act set -a 1".
 * parse fills a new instance of the requested class by matching each key to a declared field's
 * name or its SerializedName value, then converting the text to that field's primitive or String
 * type.
 */
package com.zennetra.picamera.utils.jco;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.sky.clientcommon.MLog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class JcpUtils {

    public static final String SUCCESS = "[Success]";
    public static final String ERROR = "[Error]";

    private static final String TAG = "JcpUtils";

    public static String createQueryCommand(String cmd) {
        return cmd + " -act list";
    }

    public static String createGetHelpCommand(String cmd) {
        return cmd + " -?";
    }

    /**
     * Appends each entry as " -key value" after "type -act set". For type "avcfg" and {a=1} the
     * result is "avcfg -act set -a 1". Argument order follows the map's iteration.
     */
    public static String createUpdateCommand(String type, Map args) {
        StringBuilder str = new StringBuilder(type);
        str.append(" -act set");
        for (Object k : args.keySet()) {
            str.append(String.format(Locale.getDefault(), " -%s %s", k, args.get(k)));
        }
        return str.toString();
    }

    /**
     * 将返回的字符串解析成特定类
     *
     * @param c      要解析的类
     * @param result 程序返回的结果，格式为 key=value; 例 print_channel_num=1; print_stc_use=0;
     */
    public static <T> T parse(Class<T> c, String result) {
        // Keys and values are not trimmed, so in "a=1; b=0" the second key is " b" and matches no
        // field. String.split drops the trailing empty piece after a final semicolon.
        String[] pairs = result.split(";");
        T bean = null;

        try {
            // Requires an accessible no-argument constructor. If instantiation fails, the
            // exception is printed and null is returned.
            bean = c.newInstance();

            // Only fields declared by c itself are searched, not inherited ones.
            Field[] fields = c.getDeclaredFields();
            for (String pair : pairs) {
                int pos = pair.indexOf("=");
                if (pos == -1) {
                    MLog.w(TAG, pair + " is not correct string");
                    continue;
                }

                String key = pair.substring(0, pos);
                // Only the first '=' splits, so in "k=a=b" the value is "a=b".
                String value = pair.substring(pos + 1);
                Field matchedField = null;

                //遍历变量名
                for (Field f : fields) {
                    //获取注解
                    SerializedName name = f.getAnnotation(SerializedName.class);
                    // A key matches either the Java field name or its SerializedName, and the
                    // first matching field in declaration order wins.
                    if (TextUtils.equals(key, f.getName()) || (name != null &&  TextUtils.equals(key, name.value()))) {
                        matchedField = f;
                        break;
                    }
                }

                if (matchedField == null) {
                    //没有对应字段,跳出
                    continue;
                }

                Class<?> fType = matchedField.getType();
                boolean access = matchedField.isAccessible();
                // Access is opened only for the write so private fields can be set, and the
                // previous flag is restored afterwards.
                matchedField.setAccessible(true);

                // A malformed number throws NumberFormatException, which is not caught and escapes
                // parse. Field types not listed here, such as long, are left unchanged.
                if (fType.equals(int.class)) {
                    matchedField.setInt(bean, Integer.parseInt(value));
                } else if (fType.equals(float.class)) {
                    matchedField.setFloat(bean, Float.parseFloat(value));
                } else if (fType.equals(double.class)) {
                    matchedField.setDouble(bean, Double.parseDouble(value));
                } else if (fType.equals(boolean.class)) {
                    matchedField.setBoolean(bean, Boolean.parseBoolean(value));
                } else if (fType.equals(char.class)) {
                    // Only the first character is kept, and an empty value throws
                    // StringIndexOutOfBoundsException.
                    matchedField.setChar(bean, value.charAt(0));
                } else if (fType.equals(String.class)) {
                    matchedField.set(bean, value);
                }
                matchedField.setAccessible(access);
            }

        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * Used fluently: set the type and command, add arguments, then call build. The type defaults
     * to LIST because the int field starts at 0.
     */
    public static class CommandBuilder {

        public static final int LIST = 0;
        public static final int SET = 1;
        public static final int HELP = 2;

        private int type;

        private Map<String, String> args;

        private String command;

        public CommandBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public CommandBuilder addArgs(String key, String value) {
            if (args == null) {
                args = new ArrayMap<>();
            }
            args.put(key, value);
            return this;
        }

        /**
         * 命令的type，比如 avcfg
         *
         * @param command
         */
        public CommandBuilder setCommand(String command) {
            this.command = command;
            return this;
        }

        public String build() {
            StringBuilder builder = new StringBuilder();
            if (command != null) {
                builder.append(command);
            }
            Set<String> keys = args != null ? args.keySet() : Collections.<String>emptySet();
            switch (type) {
                case LIST:
                    // Without a command, LIST yields just " list" with a leading space and ignores
                    // arguments. With command "avcfg" and {k=v} it yields "avcfg -act list -k v".
                    if (command == null) {
                        builder.append(" list");
                    } else {
                        builder.append(" -act list");
                        for (String k : keys) {
                            builder.append(String.format(Locale.getDefault(), " -%s %s", k, args.get(k)));
                        }
                    }
                    break;

                case SET:
                    // SET is written even when command is null, giving a string that starts with "
                    // -act set".
                    builder.append(" -act set");
                    for (String k : keys) {
                        builder.append(String.format(Locale.getDefault(), " -%s %s", k, args.get(k)));
                    }
                    break;

                case HELP:
                    // HELP ignores any arguments. A type outside the three constants adds nothing
                    // after the command.
                    builder.append(" -?");
                    break;
            }
            return builder.toString();
        }
    }
}

/*
 * Static logger that stamps each message with the calling class, method and line, appends it to a
 * log file under the SD card path, and copies it to Logcat when LOG_ON is set. The public d, i, w
 * and e entry points turn a null message into an empty one, build the tag through getTag, and pass
 * both to printLog. printLog may RSA-encrypt debug text with PUBLICKEY and Base64-encode it before
 * writing. The file path is fixed once in the static initializer, and createFile resets the file
 * before an append once it passes its size limit.
 */
package cn.draritro.tools;

import android.text.TextUtils;
import android.util.Log;

import cn.draritro.tools.encryption.Base64Utils;
import cn.draritro.tools.encryption.RSAUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/***
 * 日志打印类
 *
 */
public class LogUtils {
    
    /**
     * Prefixes every tag and names the log directory. The directory is read only once, at class
     * load, so reassigning TAG later changes the tags but not where the file lives.
     */
    public static String TAG = "kkk_tools";

    /**打印debug标识**/
    private static final int DEBUG_LEVEL = 0;
    /** 警告标识 */
    private static final int WARN_LEVEL = 1;
    /** 错误标识 */
    private static final int ERROR_LEVEL = 2;
    /** 提示标识 */
    private static final int INFO_LEVEL = 3;

    public static String PUBLICKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAr9dYpfYZhU6LPzbFZu1cKGXB2MQ2Xbc2h++Kd0PfInlb5AnYvSKuVk0EJzuhihmEkXyxtm7Au7BVnhvnJDcj40aIrdEfXgj8muXTMN+pPxN+c+9DTv/T3WMFe7hQu73XHwEJWQC+m489CBoxfHsPUfnSsasCvNCr/PjpwV4uQse4WWHd28bJ0HnDHylvODzLVtuh4rRSorjGwYOuBfWGcqbzf/svyPO74MUHziWycB7XgxRDSCIkVMrA9VfEKZbR/2Ups2PhQSjw1+HZKXe7ZcL4DMdTylmT0BICOX04xPXxhGW+gosZv0/GqrcB4K7qlacTS7GMy+P2PPzC6TxuvQIDAQAB";

    /**
     * Controls only the Logcat copy; printLog writes to the file whatever this is.
     */
    public static boolean LOG_ON = false;
    /**
     * When true, only DEBUG_LEVEL messages are encrypted; info, warn and error text stays plain.
     */
    public static boolean useEncypt = true;

    private static String filePath;

    static {
        String parentPath = SDCardUtils.getSDCardPath();
        // TAG is appended directly to the SD card path, with no separator added here.
        File file = new File(parentPath + TAG);
        if (!file.exists()) {
            file.mkdirs();
        }
        filePath = parentPath + TAG + "/log.txt";
    }

    // 由于工具类中所有方法都是被static修饰的，所以此处把构造方法私有化，不让机会创建实例
    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");

    }


    // 获取创建日志文件
    private static File createFile() {
        File file = new File(filePath);
        try {
            if (file.exists()) {
                // Integer division by 1024 gives whole KiB, so the file is reset only from 10241
                // KiB (10,486,784 bytes) upward. At 10,485,761 bytes the quotient is still 10240
                // and the file is kept.
                if (file.length() / 1024 > 10240) {// 如果文件的大小大于10M，就删除此文件，并重新创建此文件
                    file.delete();
                    file = new File(filePath);
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            // 打印异常，并返回null
            Log.e(TAG, "LogUtils class createFile method: Failed to create cache log file!");
            // A null return tells write to skip the file for this entry without further notice.
            file = null;
        }
        return file;
    }

    // 写log日志到SD卡文件
    private static void write(String tag, String str) {
        // A new formatter on each call means no SimpleDateFormat is shared, since that class is
        // not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
        Date curDate = Calendar.getInstance().getTime();
        String time = formatter.format(curDate);
        StringBuilder sb = new StringBuilder();
        sb.append(time).append("-->").append(tag).append(":").append(str);
        File file = createFile();
        if (file != null) {
            try {
                // 创建文件输出流，以追加的方式写入
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("gbk"));
                BufferedWriter bw = new BufferedWriter(outputStreamWriter);
                // Closing per call means no handle is held between entries; a failed write drops
                // the entry.
                try {
                    // 把需要记录的内容写入log日志文件
                    bw.append(sb.toString());
                    bw.newLine();
                    bw.flush();
                } finally {
                    bw.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "LogUtils class write method: Failed to write log cache to sd card！");
            }
        }
    }

    /**
     * 生成消息Tag，日志所在类、方法、行号<br>
     *
     * @return 消息Tag
     */
    private static String getTag() {
        StackTraceElement[] traces = Thread.currentThread().getStackTrace();

        // Index 4 skips the runtime's getStackTrace frames, getTag itself and the public d/i/w/e
        // frame, so it points at the code that called the logger. Calling getTag from any other
        // stack depth would report the wrong frame.
        StackTraceElement stackTraceElement = traces[4];
        String callerClazzName = stackTraceElement.getClassName();
        // Keeps only the simple class name, so a.b.MainActivity becomes MainActivity, and a tag
        // reads like kkk_tools:MainActivity.onCreate(L:42).
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String tag = "%s.%s(L:%d)";
        tag = String.format(tag, callerClazzName, stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
        if (!TextUtils.isEmpty(TAG)) {
            tag = TAG + ":" + tag;
        }
        return tag;
    }

    /**
     * 记录debug标识sd卡日志
     *
     * @param msg 需要记录的消息
     */
    public static void d(String msg) {
        // A null message becomes empty so that printLog's getBytes and the file append do not
        // throw.
        if (msg == null || msg.length() == 0) {
            msg = "";
        }
        String tag = getTag();
        printLog(DEBUG_LEVEL, tag, msg);
    }

    /**
     * 记录提示消息sd卡日志
     *
     * @param msg 需要记录的消息
     */
    public static void i(String msg) {
        if (msg == null || msg.length() == 0) {
            msg = "";
        }
        String tag = getTag();
        printLog(INFO_LEVEL, tag, msg);
    }


    /**
     * 将异常信息内容值记录sd卡日志文件
     *
     * @param msg 需要记录的消息
     */
    public static void e(String msg) {
        if (msg == null || msg.length() == 0) {
            msg = "";
        }
        String tag = getTag();
        printLog(ERROR_LEVEL, tag, msg);
    }

    /**
     * 将异常信息内容值记录sd卡日志文件
     *
     * @param exception 异常信息
     */
    public static void e(Exception exception) {
        // A null exception makes printStackTrace throw inside getStackTraceInfo, which catches it
        // and returns its fallback text instead.
        String msg = getStackTraceInfo(exception);
        if (msg == null || msg.length() == 0) {
            msg = "";
        }
        String tag = getTag();
        printLog(ERROR_LEVEL, tag, msg);
    }

    /**
     * 记录warn标识sd卡日志
     *
     * @param msg 需要记录的消息
     */
    public static void w(String msg) {
        if (msg == null || msg.length() == 0) {
            msg = "";
        }
        String tag = getTag();
        printLog(WARN_LEVEL, tag, msg);
    }

    // 输出日志
    private static void printLog(int level, String tag, String msg) {
        // On any failure here the message stays plaintext and is still written. Otherwise the
        // Base64 ciphertext replaces it in both the file and Logcat. getBytes uses the platform
        // default charset.
        if (useEncypt && level == DEBUG_LEVEL) {
            try {
                PublicKey publicKey = RSAUtils.loadPublicKey(PUBLICKEY);
                byte[] encryptByte = RSAUtils.encryptData(msg.getBytes(), publicKey);
                msg = Base64Utils.encode(encryptByte);
            } catch (Exception e) {
                Log.e(TAG, "LogUtils class printLog method: Failed load public key!");
            }
        }
        //还是先写入本地文件
        write(tag, msg);
        // Logcat receives the same, possibly encrypted, message that was already written to the
        // file.
        if (LOG_ON) {
            switch (level) {
                case DEBUG_LEVEL:
                    Log.d(tag, msg);
                    break;
                case WARN_LEVEL:
                    Log.w(tag, msg);
                    break;
                case ERROR_LEVEL:
                    Log.e(tag, msg);
                    break;
                case INFO_LEVEL:
                    Log.i(tag, msg);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 获取异常信息
     *
     * @param t 异常
     * @return 异常堆栈信息
     */
    private static String getStackTraceInfo(Exception t) {
        String str = "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            pw.flush();
            sw.flush();
            str = sw.toString();
        } catch (Exception e) {
            str = "无法将错误信息转为string";
        } finally {
            try {
                if (sw != null) {
                    sw.close();
                }
                if (pw != null) {
                    pw.close();
                }
            } catch (IOException e) {
                // If closing fails, this text replaces even a stack trace that was captured
                // successfully.
                str = "无法关闭<将错误信息转换string>的数据流";
            }
        }
        return str;
    }
}

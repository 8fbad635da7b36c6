/*
 * File-system helpers that take paths as strings: copy a file and check the copy by length, delete
 * one file or the plain files directly inside a folder, and read or write a whole file as text.
 * Failures are caught rather than thrown. copyFile reports them as false, and readStringFromFile
 * returns whatever text it had gathered. The delete and write helpers just return, with nothing to
 * signal an error.
 */
package lhg.lib.my.global;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlobalFileHelper {

    /**
     * Copies FromFile byte for byte onto ToFile, replacing any content already there. Returns
     * false if the source is missing, if any step throws, or if the two lengths differ afterwards.
     * For example, a 3000-byte source is normally read as 1444, 1444 and 112 bytes, and passes
     * only if ToFile also ends up 3000 bytes long.
     */
    public static boolean copyFile(String FromFile, String ToFile) {
        boolean FileCopySuccess = true;//文件复制是否成功？
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(FromFile);
            if (oldfile.exists()) {
                inStream = new FileInputStream(FromFile);  //读入原文件
                fs = new FileOutputStream(ToFile);
                byte[] buffer = new byte[1444];
                // read returns -1 only at end of file, and each pass writes exactly byteread
                // bytes, so stale bytes left in the buffer are never copied.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;//字节数
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.flush();
                fs.close();
            } else {
                FileCopySuccess = false;//没有原文件，未复制
            }

        } catch (Exception e) {
            // On any exception the streams opened so far are closed, and errors from closing are
            // ignored.
            FileCopySuccess = false;
            try {
                if (inStream != null) inStream.close();
                if (fs != null) fs.close();
            } catch (Exception e2) {
            }
        }
        if (FileCopySuccess) {
            //进一步检验是否复制成功
            File file1=new File(FromFile);
            File file2=new File(ToFile);
            if (file1.length()!=file2.length()) {
                FileCopySuccess=false;
            }
        }
        return FileCopySuccess;
    }

    /**
     * 删除文件夹下的所有文件
     *
     * @param DirURL [dir]
     */
    public static void deleteAllFilesInDir(String DirURL) {
        try {
            // listFiles returns null when DirURL is not a readable directory; the exception on
            // tempList.length is caught below, so the call then does nothing.
            File[] tempList = new File(DirURL).listFiles();
            for (int i = 0; i < tempList.length; i++) {
                File file = tempList[i];
                // Only regular files directly in the folder are removed; subfolders and their
                // contents stay.
                if (file.isFile()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Deletes the path only if it is an existing regular file; directories are left in place, and
     * the result of delete is not reported.
     */
    public static void deleteFileLHG(String mURL) {
        File file = new File(mURL);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static String readStringFromFile(String mURL, String charset) {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        char[] buffer = new char[1444];
        int count;
        String content = "";
        try {
            //读文件内容，文件不存在时为""，出错时为已读取的内容
            File file = new File(mURL);
            if (file != null && file.isFile() && file.exists()) {
                // A null or empty charset falls back to the platform default charset.
                if (!TextUtils.isEmpty(charset)) {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
                } else {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file));
                }
                bufferedReader = new BufferedReader(inputStreamReader);//构造一个BufferedReader类来读取文件
                while ((count = bufferedReader.read(buffer)) != -1) {
                    // Read in chunks, so the line breaks stay as they are in the file.
                    content += new String(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();//关闭资源
                } catch (Exception e) {
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();//关闭资源
                } catch (Exception e) {
                }
            }
        }
        return content;
    }

    /**
     * Writes mContent to mURL in the platform default charset, creating the file or truncating an
     * existing one first.
     */
    public static void writeStringToFile(String mURL, String mContent) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;

        try {
            fileWriter = new FileWriter(mURL);
        } catch (Exception e) {

        } finally {
            try {
                // If the FileWriter could not be opened, the method returns here, so nothing is
                // written and no error reaches the caller.
                if (null == fileWriter) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bufferedWriter = new BufferedWriter(fileWriter);
        try {
            bufferedWriter.write(mContent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bufferedWriter) {
                try {
                    // Closing the BufferedWriter first pushes its buffered text through
                    // fileWriter; closing only fileWriter would lose that text.
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

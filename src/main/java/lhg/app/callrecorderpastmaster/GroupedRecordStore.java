/*
 * Keeps a two-level list of groups and their child records in memory and stores them in two
 * app-private files, one record per line written as key>value pairs joined by '*'. Static helpers
 * classify a string's first character and compare strings by character kind and by the pinyin of
 * the first character, caching pinyin per character. saveToFiles writes the child file and then
 * the group file. loadFromFiles empties memory, reads the group file and then the child file, and
 * deletes both files when either one fails to parse. Expansion state is held as the strings
 * "true"/"false" under groupExpanded.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;

//分组数据：groups中每个Map为一个分组，属性[groupGName]保存分组名，属性[groupExpanded]保存分组的展开状态
//子组数据：childGroups中每个List保存属于同一分组（属性[childInWhatGroup]）的子项
//两者分别以每行"key>value*key2>value2*..."的形式持久化到groupFileName和childFileName
public abstract class GroupedRecordStore
{
    /**
     * Each map holds at least groupGName and groupExpanded; the list index is the position used by
     * indexOfGroup, setGroupExpandedAt and isGroupExpanded.
     */
    List<Map<String, String>> groups = new ArrayList<Map<String, String> >(); //分组信息以及分组是否展开，持久化到本地磁盘中
    /**
     * On load, one inner list is built per run of consecutive child records with the same
     * childInWhatGroup value; indexOfGroupForChild links a child to its group by name through
     * indexOfGroup, not by list position.
     */
    ArrayList<List<Map<String, String>>> childGroups = new ArrayList<List<Map<String, String>>>(); //按分组归类的子组数据，持久化到本地磁盘中
    /**
     * The empty defaults are replaced in the constructor; save and load read both names through
     * the getters.
     */
    String groupFileName = ""; //分组数据存储文件名
    String childFileName = ""; //子组数据存储文件名
    Context context = null;
    /**
     * Static, so all instances share it; keys are one-character strings, and nothing here removes
     * entries.
     */
    static HashMap<String, String> pinyinCache = new HashMap<String, String>(); //用以缓存单字与拼音的对照，提高快速获取性能
    public static int charType(String str) //获取字符类型
    {
        int ret = -1; //invalid

        if (!str.equals(""))
        {
            //获得第一个字符
            str = str.substring(0, 1);

            //判断是数字、英文还是中文
            if (Pattern.compile("[0-9]*").matcher(str).matches())
            {
                ret = 0; //digit
            }
            else if (Pattern.compile("[a-zA-Z]").matcher(str).matches())
            {
                ret = 1; //eng
            }
            else if (Pattern.compile("[\u4e00-\u9fa5]").matcher(str).matches())
            {
                ret = 2; //chinese
            }
        }
        return ret;
    }
    /**
     * Returns the lowercase first reading pinyin4j gives for the character, except for the
     * characters listed below, which take another reading from the same array. Callers in this
     * class pass only characters that charType classed as 2.
     */
    public static String toPinyin(char word) //获得汉字的拼音
    {
        String ret = null;
        // A cache hit skips PinyinHelper entirely; the stored value is already lowercase.
        if ((ret = pinyinCache.get("" + word)) != null) //尝试从pinyinCache中获取数据
        {
            return ret.toLowerCase();
        }
        else
        {
            //生成拼音字符串数组
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(word);

            //生成拼音字符串
            ret = pinyins[0].toLowerCase();

            //对一些可缓解破音字（例如 曾）的直接修复
            if (word == '曾')
            {
                ret = pinyins[1].toLowerCase();
            }
            else if (word == '区')
            {
                ret = pinyins[1].toLowerCase();
            }
            else if (word == '解')
            {
                ret = pinyins[2].toLowerCase();
            }

            //零星的修复
            if (word == '单')
            {
                ret = pinyins[1].toLowerCase();
            }
            // The overridden reading is what gets cached, so later hits return it directly.
            pinyinCache.put("" + word, ret); //缓存该拼音
            return ret;
        }
    }
    /**
     * Letters and Chinese both rank 5, digits 7, everything else 9, so "abc" or "张" sorts before
     * "123", which sorts before "#x".
     */
    private static int sortRank(String value) //提供字符类型的排序等级，值越大排序越靠后
    {
        int ret = 9; //最大的ret号码表示无效类型（比如空值等）
        switch (charType(value))
        {
            case 0: //digit
                ret = 7;
                break;
            case 1: //eng
            case 2: //chinese
                ret = 5;
                break;
        }
        return ret;
    }
    /**
     * Orders first by sortRank; a letter compared with a Chinese character then goes by first
     * pinyin letter; same-type strings go by pinyin or by text. The result can be any negative or
     * positive int, not only -1 or 1, because compareTo results are returned unchanged.
     */
    public static int comparePinyin(String lhr, String rhr) /*排序函数，按字符类型及首字拼音比较得到结果，基于toPinyin*/
    {
        int ret = 0; //-1，小于；0，等于；1，大于
        // An empty string becomes a space, so it ranks 9 and sorts after all text, and the
        // charAt/substring calls below never see an empty string; for example "" against "a" gives
        // 9 > 5 and returns 1.
        if (lhr.equals(""))
        {
            lhr = " ";
        }
        if (rhr.equals(""))
        {
            rhr = " ";
        }
        int lval, rval;
        if ((lval = sortRank(lhr)) > (rval = sortRank(rhr)))
        {
            ret = 1;
        }
        else if (lval < rval)
        {
            ret = -1;
        }
        else
        {
            int type1, type2;
            // With equal ranks, this branch is taken only for one letter and one Chinese string.
            // type2 is assigned only when the first two tests pass, which are the only cases that
            // use it.
            if ((type1 = charType(lhr)) != 0 && type1 != -1 && type1 != (type2 = charType(rhr)))
            {
                if (type1 == 2) //chinese
                {
                    // Only the first pinyin letter is kept, so '张' becomes "Z" and compares on
                    // equal terms with a Latin first letter.
                    lhr = toPinyin(lhr.charAt(0)).substring(0, 1);
                }
                else //english
                {
                    lhr = lhr.substring(0, 1);
                }

                lhr = lhr.toUpperCase();

                if (type2 == 2) //chinese
                {
                    rhr = toPinyin(rhr.charAt(0)).substring(0, 1);
                }
                else
                {
                    rhr = rhr.substring(0, 1);
                }

                rhr = rhr.toUpperCase();

                if (!lhr.equals(rhr))
                {
                    ret = lhr.compareTo(rhr);
                }
                else //通过混杂比较，判断出首字母相同，此时中文排在英文之前
                {
                    // Tie on the first letter, for example "张三" against "Zoe": both give "Z", and
                    // the Chinese string comes first whichever side it is on.
                    if (type1 == 2) //中文在前，英文在后
                    {
                        ret = -1;
                    }
                    else
                    {
                        ret = 1;
                    }
                }
            }
            else //同类型比较，或者数字比较
            {
                // Reaching here with type1 == 2 means both strings are Chinese, since mixed types
                // went to the branch above.
                if (type1 == 2) //中文类型
                {
                    // A shared first character cannot be told apart by pinyin, so the whole
                    // strings are compared by UTF-16 code.
                    if (lhr.substring(0, 1).equals(rhr.substring(0, 1))) //首字相同时直接比较字符串
                    {
                        ret = lhr.compareTo(rhr);
                    }
                    else //反之比较拼音
                    {
                        String lpinyin = toPinyin(lhr.charAt(0));
                        lpinyin = lpinyin.toUpperCase();

                        String rpinyin = toPinyin(rhr.charAt(0));
                        rpinyin = rpinyin.toUpperCase();

                        // Different characters with the same reading fall back to code order of
                        // the whole strings.
                        if (lpinyin.equals(rpinyin)) //首字拼音相同，进行字符逐位比较
                        {
                            ret = lhr.compareTo(rhr);
                        }
                        else //比较首字拼音
                        {
                            // Compares the full uppercase readings, so "李" (LI...) sorts before
                            // "王" (WANG...).
                            ret = lpinyin.compareTo(rpinyin);
                        }
                    }
                }
                else
                {
                    // Covers digits, letters and other characters. The comparison ignores letter
                    // case but is lexical, so "10" sorts before "9".
                    lhr = lhr.toUpperCase();
                    rhr = rhr.toUpperCase();
                    ret = lhr.compareTo(rhr);
                }
            }
        }
        return ret;
    }
    static void log(String string)
    {

    }
    /**
     * The stored context is used by loadFromFiles; saveToFiles takes its own context parameter
     * instead.
     */
    GroupedRecordStore(Context context, String groupFileName, String childFileName)
    {
        this.context = context;
        this.groupFileName = groupFileName;
        this.childFileName = childFileName;
    }
    //从当前数据填充保存文件，本方法并不内含同步，在同步编程时由调用者把握
    public void saveToFiles(Context context) //上下文对象，groupFileName为分组数据持久化的文件名，childFileName为子组数据持久化的文件名
    {
        // Read through the public getters, so a subclass that overrides them changes which files
        // are written.
        String childFileName = getChildFileName();
        String groupFileName = getGroupFileName();
        // With no groups, both files are removed even if childGroups still holds records.
        if (groups.size() <= 0)
        {
            context.deleteFile(childFileName);
            context.deleteFile(groupFileName);
        }
        else
        {
            boolean updateChildError = false, updateGroupError = false;
            FileOutputStream childFileOutputStream = null;
            FileOutputStream groupFileOutputStream = null; //组数据保存文件，使用groupFileName

            //try to open the child file, return if it cannot be opened
            try
            {
                // MODE_PRIVATE truncates any existing file. If opening fails, the method returns
                // and neither file is changed.
                childFileOutputStream = context.openFileOutput(childFileName, Context.MODE_PRIVATE);
            }
            catch (Exception e)
            {
                log("here error");
                log(e.toString());
                return; //以下语句不会被执行了
            }
            //second step, fill out the data

            //fill out child data
            try
            {
                //保存子组数据
                String line = "";
                // One line per child map, written in the map's own iteration order; keys and
                // values must not contain '*' or '>', because load splits on both.
                for (int i = 0; i < childGroups.size(); ++i)
                {
                    for (int j = 0; j < childGroups.get(i).size(); ++j)
                    {
                        line = "";
                        for (Map.Entry<String, String> entry : childGroups.get(i).get(j).entrySet())
                        {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            // A blank key or value becomes a space, because "key>" split on '>'
                            // gives one part, and load treats that as a corrupt line.
                            if (TextUtils.isEmpty(key)) //不允许属性(key)值为空
                            {
                                key = " ";
                            }
                            if (TextUtils.isEmpty(value)) //value值可以为空
                            {
                                value = " "; //加空格的作用：保证读取时按>分割仍能得到两段
                            }
                            line += (key + ">" + value + "*");
                        }
                        // A newline goes after every record except the last one overall; with
                        // inner lists of sizes 1 and 2, the first two records get a newline and
                        // the third does not.
                        if (i != childGroups.size() - 1 || j != childGroups.get(i).size() - 1)
                        {
                            line += "\n";
                        }
                        childFileOutputStream.write(line.getBytes());
                    }
                }
                updateChildError = false; //OK，无异常发生
            }
            catch (Exception ex)
            {
                if (childFileOutputStream != null)
                {
                    try
                    {
                        childFileOutputStream.close();
                    }
                    catch (Exception ex2)
                    {
                    }
                }

                updateChildError = true;
            }

            //尝试释放掉文件对象
            if (childFileOutputStream != null)
            {
                try
                {
                    childFileOutputStream.flush();
                }
                catch (Exception ex)
                {
                }
            }

            if (childFileOutputStream != null)
            {
                try
                {
                    childFileOutputStream.close();
                }
                catch (Exception ex)
                {
                }
            }

            // A failed child write removes both files so that no group file exists without its
            // child file; the group file is opened only after the child file succeeded.
            if (updateChildError) //若发生异常，删除数据文件
            {
                context.deleteFile(childFileName);
                context.deleteFile(groupFileName);
                return; //no group file without its child file
            }

            try
            {
                groupFileOutputStream = context.openFileOutput(groupFileName, Context.MODE_PRIVATE); //从头开始写 - MODE_PRIVATE，分组信息
            }
            catch (Exception e)
            {
                // Returning here leaves the child file already rewritten and the group file as it
                // was.
                log(e.toString());
                return; //以下语句不会被执行了
            }

            //fill out the main data
            try
            {
                String line = "";
                String lastName = null;
                // Only adjacent duplicates are skipped: names A, A, B, A are written as A, B, A.
                for (int i = 0; i < groups.size(); ++i)
                {
                    String groupName = groups.get(i).get("groupGName");
                    if (lastName == null || !groupName.equals(lastName))
                    {
                        lastName = groupName;
                    }
                    else //本条数据已被保存过
                    {
                        continue;
                    }
                    line = "";
                    for (Map.Entry<String, String> entry : groups.get(i).entrySet())
                    {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (TextUtils.isEmpty(key)) //不允许属性(key)值为空
                        {
                            key = " ";
                        }
                        if (TextUtils.isEmpty(value)) //value值可以为空
                        {
                            value = " "; //加空格的作用：保证读取时按>分割仍能得到两段
                        }
                        // Every saved group is written as collapsed, so a reload starts with all
                        // groups closed whatever their state in memory.
                        if (key.equals("groupExpanded")) //当保存groupExpanded字段时，强制将其附值为false
                        {
                            value = "false";
                        }
                        line += (key + ">" + value + "*");
                    }
                    if (i != groups.size() - 1)
                    {
                        line += "\n";
                    }
                    groupFileOutputStream.write(line.getBytes());
                }
                updateGroupError = false; //OK，无异常发生
            }
            catch (Exception ex)
            {
                if (groupFileOutputStream != null)
                {
                    try
                    {
                        groupFileOutputStream.close();
                    }
                    catch (Exception ex2)
                    {
                    }
                }

                updateGroupError = true;
            }

            //尝试释放掉文件对象
            if (groupFileOutputStream != null)
            {
                try
                {
                    groupFileOutputStream.flush();
                }
                catch (Exception ex)
                {
                }
            }

            if (groupFileOutputStream != null)
            {
                try
                {
                    groupFileOutputStream.close();
                }
                catch (Exception ex)
                {
                }
            }

            // As with the child file, a group write failure removes both files.
            if (updateGroupError)
            {
                context.deleteFile(childFileName);
                context.deleteFile(groupFileName);
            }
        }
    }
    /**
     * Goes through setGroupExpandedAt, so each group's map is removed and reinserted at its own
     * index.
     */
    public void setAllExpanded(boolean expanded)
    {
        for (int i = 0; i < groups.size(); ++i)
        {
            setGroupExpandedAt(i, expanded);
        }
    }
    /**
     * Returns true in every case. The inner lists are emptied before the outer list is cleared, so
     * any code still holding one of them also sees it empty.
     */
    public boolean clear()
    {
        boolean ret = false;
        groups.clear();
        try
        {
            for (int i = 0; i < childGroups.size(); ++i)
            {
                childGroups.get(i).clear();
            }
        }
        catch (Exception e)
        {
        }
        childGroups.clear();
        ret = true;
        return ret;
    }
    /**
     * Returns false for -1, the not-found value of indexOfGroup, and also for any other bad index,
     * whose exception is caught. The put already changes the map in place; removing it and adding
     * it back at the same index keeps the list order.
     */
    public boolean setGroupExpandedAt(int pos, boolean expanded)
    {
        boolean ret = false;
        if (pos == -1)
        {
            return ret;
        }
        try
        {
            Map<String, String> theMap = groups.get(pos);
            theMap.put("groupExpanded", expanded ? "true" : "false");
            groups.remove(pos);
            groups.add(pos, theMap);
            ret = true;
        }
        catch (Exception ex)
        {
        }
        return ret;
    }
    /**
     * Only the first group with this name changes, as indexOfGroup stops at the first match.
     */
    public boolean setGroupExpandedByName(String name, boolean expanded) //将指定群组进行展开或收缩
    {
        boolean ret = false;
        int groupPos = indexOfGroup(name);
        if (groupPos == -1)
        {
            return ret;
        }
        try
        {
            groups.get(groupPos).put("groupExpanded", expanded ? "true" : "false");
            ret = true;
        }
        catch (Exception e)
        {
        }
        return ret;
    }
    /**
     * Returns the first index whose groupGName equals name, or -1. Maps without groupGName are
     * skipped, and name must not be null.
     */
    public int indexOfGroup(String name)
    {
        int ret = -1; //默认为-1，即没有找到
        for (int i = 0; i < groups.size(); ++i)
        {
            String groupName = groups.get(i).get("groupGName");
            if (groupName == null)
            {
                continue;
            }
            else if (name.equals(groupName))
            {
                ret = i; //INDEX
                break;
            }
        }
        return ret;
    }
    /**
     * Removes the listed unit characters and '-' and then compares what is left as plain strings.
     * The order is only numeric when every field has the same width: "9" against "10" gives 1, and
     * "1-2" against "12" gives 0. Other separators, such as spaces or ':', stay in and take part
     * in the comparison.
     */
    public int compareDateStrings(String lhr, String rhr) //从日期信息中剥离出最相关的数字部分，提供比较运算，-1表示less than，0表示equal，1表示greater than
    {
        int ret = 0; //OK
        lhr = lhr.replace("年", "");
        lhr = lhr.replace("月", "");
        lhr = lhr.replace("日", "");
        lhr = lhr.replace("时", "");
        lhr = lhr.replace("點", "");
        lhr = lhr.replace("分", "");
        lhr = lhr.replace("秒", "");
        lhr = lhr.replace("-", "");
        rhr = rhr.replace("年", "");
        rhr = rhr.replace("月", "");
        rhr = rhr.replace("日", "");
        rhr = rhr.replace("时", "");
        rhr = rhr.replace("點", "");
        rhr = rhr.replace("分", "");
        rhr = rhr.replace("秒", "");
        rhr = rhr.replace("-", "");
        int result = lhr.compareTo(rhr);
        if (result > 0) //left > right
        {
            ret = 1;
        }
        else if (result < 0) //left < right
        {
            ret = -1;
        }
        return ret;
    }
    public String getGroupFileName()
    {
        return groupFileName;
    }
    /**
     * Looks for child records whose childFileName equals name and maps each one's childInWhatGroup
     * to a group index. If that group is not in groups, the search goes on with later records, and
     * -1 is returned when none matches.
     */
    public int indexOfGroupForChild(String name) //得到指定child所在分组的索引
    {
        int ret = -1; //非分组-1
        for (int i = 0; i < childGroups.size(); ++i)
        {
            for (int j = 0; j < childGroups.get(i).size(); ++j) //搜索所有分组
            {
                String groupName = childGroups.get(i).get(j).get("childFileName");
                if (TextUtils.isEmpty(groupName))
                {
                    continue;
                }
                else if (groupName.equals(name))
                {
                    String gotGroup = null;
                    try
                    {
                        // A record without childInWhatGroup yields null and is passed over.
                        gotGroup = childGroups.get(i).get(j).get("childInWhatGroup");
                    }
                    catch (Exception ex)
                    {
                    }

                    if (gotGroup != null)
                    {
                        ret = indexOfGroup(gotGroup);
                        if (ret != -1)
                        {
                            return ret;
                        }
                    }
                }
            }
        }
        return ret;
    }
    public String getChildFileName()
    {
        return childFileName;
    } //清空当前数据，从磁盘文件中还原分组数据与子组数据，任一文件格式不合法时删除两个文件
    /**
     * Returns true only when both files parse. Data parsed before a failing line stays in memory
     * even though both files are deleted.
     */
    boolean loadFromFiles()
    {
        boolean ret = false;
        String childFileName = getChildFileName();
        String groupFileName = getGroupFileName();
        // Clearing first means a failed load never leaves data from a previous load mixed with the
        // new data.
        clear(); //清空所有依赖数据
        boolean processEntryError = false;
        FileInputStream groupFileInputStream, childFileInputStream;
        InputStreamReader groupFileInputStreamReader, childFileInputStreamReader;
        BufferedReader groupFileBufferedReader, childFileBufferedReader;
        String inOneLine; //存放从配置文件中读取的信息
        boolean groupLoadError = false;
        groupFileInputStream = null;
        groupFileInputStreamReader = null;
        groupFileBufferedReader = null;

        //先从分组数据文件中获取信息
        try
        {
            // A missing group file throws here and is handled like a corrupt one: both files are
            // deleted and false is returned.
            groupFileInputStream = context.openFileInput(groupFileName);
            groupFileInputStreamReader = new InputStreamReader(groupFileInputStream);
            groupFileBufferedReader = new BufferedReader(groupFileInputStreamReader);
            while ((inOneLine = groupFileBufferedReader.readLine()) != null)
            {
                // String.split drops trailing empty strings, so the '*' written after the last
                // pair adds no empty field: "a>1*b>2*c>3*" gives 3 fields.
                String[] dataFields = inOneLine.split("\\*");
                // A group line must hold at least three key>value pairs.
                if (dataFields.length < 3)
                {
                    groupLoadError = true; //异常发生
                    break;
                }
                Map<String, String> mapForTheData = new HashMap<String, String>();
                for (int i = 0; i < dataFields.length; ++i) //形如：key>value*key2>value2...
                {
                    // A pair must split into exactly two parts; "k>" or "k>v>w" marks the line as
                    // corrupt.
                    String[] keyValue = dataFields[i].split("\\>"); //形如：key>value
                    if (keyValue.length != 2)
                    {
                        groupLoadError = true; //异常发生
                        break;
                    }
                    else
                    {
                        mapForTheData.put(keyValue[0], keyValue[1]);
                    }
                }
                if (!groupLoadError)
                {
                    groups.add(mapForTheData);
                }
                else
                {
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            groupLoadError = true; //异常发生
            log("recoverListFromFile error 1");
        }

        if (groupFileBufferedReader != null)
        {
            try
            {
                groupFileBufferedReader.close();
            }
            catch (Exception e3)
            {
            }
        }

        if (groupFileInputStreamReader != null)
        {
            try
            {
                groupFileInputStreamReader.close();
            }
            catch (Exception e3)
            {
            }
        }

        if (groupFileInputStream != null)
        {
            try
            {
                groupFileInputStream.close();
            }
            catch (Exception e3)
            {
            }
        }

        //if the group data cannot be loaded, delete both files
        if (groupLoadError)
        {
            context.deleteFile(childFileName);
            context.deleteFile(groupFileName);
            ret = false; //发生异常
        }
        else
        {
            childFileInputStream = null;
            childFileInputStreamReader = null;
            childFileBufferedReader = null;
            String lastName = null;
            // Index of the inner list that the current run of records goes into; it starts at -1,
            // so the first record creates list 0.
            int groupPos = -1; //0 start
            try
            {
                childFileInputStream = context.openFileInput(childFileName);
                childFileInputStreamReader = new InputStreamReader(childFileInputStream);
                childFileBufferedReader = new BufferedReader(childFileInputStreamReader);
                while ((inOneLine = childFileBufferedReader.readLine()) != null)
                {
                    String[] dataFields = inOneLine.split("\\*");
                    // A child line must hold at least eight key>value pairs.
                    if (dataFields.length < 8)
                    {
                        processEntryError = true; //异常发生
                        break;
                    }
                    Map<String, String> mapForTheData = new HashMap<String, String>();
                    for (int i = 0; i < dataFields.length; ++i) //形如：key>value*key2>value2...
                    {
                        String[] keyValue = dataFields[i].split("\\>"); //形如：key>value
                        if (keyValue.length != 2)
                        {
                            processEntryError = true; //异常发生
                            break;
                        }
                        else
                        {
                            mapForTheData.put(keyValue[0], keyValue[1]);
                        }
                    }
                    String groupName = mapForTheData.get("childInWhatGroup");
                    // A new inner list starts whenever childInWhatGroup differs from the previous
                    // line, so groups A, A, B, A load as three lists of sizes 2, 1 and 1.
                    if (lastName == null || !groupName.equals(lastName))
                    {
                        lastName = groupName;
                        childGroups.add(new ArrayList<Map<String, String>>());
                        ++groupPos;
                    }
                    // The record is added before the error check, so a line with a bad pair is
                    // still stored before the loop stops.
                    childGroups.get(groupPos).add(mapForTheData);
                    if (processEntryError)
                    {
                        break;
                    }
                }
            }
            catch (Exception ex)
            {
                processEntryError = true; //异常发生
            }

            //attempt to close all file object and reference
            if (childFileBufferedReader != null)
            {
                try
                {
                    childFileBufferedReader.close();
                }
                catch (Exception e3)
                {
                }
            }
            if (childFileInputStreamReader != null)
            {
                try
                {
                    childFileInputStreamReader.close();
                }
                catch (Exception e3)
                {
                }
            }
            if (childFileInputStream != null)
            {
                try
                {
                    childFileInputStream.close();
                }
                catch (Exception e3)
                {
                }
            }
            //if one operation failed, clear the data
            if (processEntryError)
            {
                context.deleteFile(childFileName);
                context.deleteFile(groupFileName);
                ret = false; //连带组信息也不保存了
            }
            else
            {
                // Only reached when processEntryError is false, so ret is true here.
                ret = !processEntryError;
            }
        }
        return ret;
    }
    /**
     * An unknown name gives false; otherwise the result is true only when the stored value is
     * exactly "true", and the map must contain groupExpanded.
     */
    public boolean isGroupExpanded(String groupName)
    {
        int groupIdx = indexOfGroup(groupName);
        if (groupIdx == -1)
        {
            return false;
        }
        else
        {
            return groups.get(groupIdx).get("groupExpanded").equals("true");
        }
    }
}

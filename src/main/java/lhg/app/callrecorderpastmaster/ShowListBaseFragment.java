/*
 * Shows the recording files of one folder as a grouped, expandable RecyclerView list, and keeps
 * that list in step with the folder through a background scan thread. Two stores hold the same
 * records, one grouped by name and one by time. rebuildList flattens whichever store the sort mode
 * picks into positionIndex, which the adapter reads. The scan thread restores the stores once from
 * storage, then repeatedly adds new files and drops entries whose files are gone, all under
 * sortLock. It reports to the UI only through ShowListHandler messages. A pinned group header
 * follows scrolling, and a batch bar handles multi-select, select by date and moving the checked
 * files.
 */
package lhg.app.callrecorderpastmaster;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

abstract public class ShowListBaseFragment extends Fragment {

  /**
   * Guards byNameList, byTimeList and checkedFileNames, which both the scan thread and the main
   * thread change; rebuildList also holds it while flattening a store into positionIndex.
   */
  Object sortLock=new Object();//同步锁


  //控制器：FileScanThread
  boolean selectModeOn=true; //选择状态，添加文件到列表时，设置为true；非选择状态，设置为false。供扫描模块控制UI使用
  /**
   * selectModeOn is read and written only through isSelectMode/setSelectMode under this lock;
   * while it is true, updateVisibility shows the loading layer instead of the list and the scan
   * thread sends progress messages.
   */
  Object selectModeLock =new Object(); //选择状态锁

  Object saveLock=new Object(); //用于保存到本地的同步锁
  /**
   * Set after any change to the stores and cleared by saveIfNeeded once both stores are written;
   * it is accessed only through saveLock.
   */
  boolean needsSave=false;  //是否需要保存最新列表到文件
  View loadingLayer=null;
  View listLayer=null;
  /**
   * Prefix for the store file keys; for a key "k", the stores use "k.byNameGroup",
   * "k.byNameChild", "k.byTimeGroup" and "k.byTimeChild".
   */
  abstract public String getStorageKey(); //具体实现，每个扩展另一个Fragment

  public CallRecordStore byNameList=null; //已分组的视图列表：按文件名排序
  public CallRecordIndex byTimeList=null; //已分组的视图列表：按时间排序
  abstract public int getFolderType();
  FileScanThread refreshThread = null; //刷新线程
  RecordListAdapter adapter = null;
  /**
   * Flat row list, with group rows and the child rows of expanded groups, rebuilt from one store
   * by rebuildList; the adapter and the batch bar read rows and checks from it.
   */
  GroupedRecordList positionIndex = null;

  RecyclerView recyclerView =null;
  LinearLayoutManager layoutManager =null;
  PlaybackDialog fileDialog =null; //播放录音文件的对话框

  /**
   * Pinned header drawn over the top of the list; its views are found in bindViews and its
   * position is moved by scrollListener.
   */
  GroupItemHolder groupItemHolder=new GroupItemHolder();
  class GroupItemHolder {
    int selectedPosition = -1;
    View itemLayout = null;
    TextView groupText = null;
    View groupLayout = null;
    ImageView expandIcon = null;
    CheckBox checkBox = null;

    public GroupItemHolder() {

    }

    /**
     * Rebinds only when needed: on the first call (selectedPosition is -1), when the caller says
     * group data changed, or when the top group moved to another row.
     */
    public void bindGroup(int currentGroupPosition, boolean groupDataBeenChanged) {
      if (this.selectedPosition == -1 || groupDataBeenChanged || currentGroupPosition != this.selectedPosition) {
        this.selectedPosition = currentGroupPosition;
        adapter.bindGroupRow(currentGroupPosition, groupText, groupLayout, expandIcon, checkBox);
      }
    }

    /**
     * The root view must contain all five ids; the header starts hidden so an unbound row is never
     * shown.
     */
    public void bindViews(View rootView) {
      itemLayout = rootView.findViewById(R.id.item_layout_all);
      groupLayout = rootView.findViewById(R.id.group_layout);
      groupText = (TextView) rootView.findViewById(R.id.group_text);
      checkBox = (CheckBox) rootView.findViewById(R.id.group_delete_checkbox);
      expandIcon = (ImageView) rootView.findViewById(R.id.expand_lhg);
      //保持隐藏，等到滚动时bindGroup之后，首行数据准备好了，再显示。
      setItemVisible(false);
    }
    public void setItemVisible(boolean visible) {
      // Only a real change touches the layout, so repeated calls from onScrolled cost nothing.
      if (isItemVisible() != visible) {
        if (visible) {
          itemLayout.setVisibility(View.VISIBLE);
        } else {
          itemLayout.setVisibility(View.GONE);
        }
        itemLayout.invalidate();
      }
    }
    public boolean isItemVisible() {
      return itemLayout.getVisibility() == View.VISIBLE;
    }

    public void setCheckBoxVisible(boolean visible) {
      // Unchecked on every call, so both showing and hiding the batch bar reset the pinned
      // header's box.
      checkBox.setChecked(false);
      if (visible) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
      checkBox.invalidate();
    }
  }

  TextView progressText=null;
  ShowListScrollIndexBar scrollIndexBar =null;
  BatchBarController batchBar=null;







  /**
   * Key of the group that owns the top visible row, set in onScrolled; in name sort mode it drives
   * the index bar.
   */
  String currentGroupKey=null; //当前分组的key
  /**
   * Row index in positionIndex of that group; rebuildList rebinds the header to it only while it
   * is still below positionIndex.size().
   */
  int currentGroupPosition=0; //当前分组在列表中的位置
  /**
   * 控制器：复位列表
   */
  public void resetList() {
    // Scanning stops first so the thread cannot write while the stores are cleared. The empty
    // stores are then saved, and the loading layer is shown. needsRecover is already false by
    // then, so the new thread does not reload from storage. With checkedFileNames empty, it
    // re-adds every matching file in the folder.
    stopRefresh();

    synchronized (sortLock) {
      byNameList.clear();
      byTimeList.clear();
      checkedFileNames.clear();
    }

    setNeedsSave(true);
    saveIfNeeded();
    setSelectMode(true);
    startRefresh();
  }

  /**
   * Works out which group owns the top visible row, moves the index bar to it in name mode, and
   * keeps the pinned header bound to that group, pushing it up as the next group row arrives.
   */
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (layoutManager==null) return;

      int firstPos=layoutManager.findFirstVisibleItemPosition(); //第一个可见的ItemView的位置
      if (firstPos != RecyclerView.NO_POSITION) {
        int nextPosition = 0;

        // nextPosition stays 0 when the top row is the last row; 0 skips the push handling below,
        // which needs nextPosition > 0.
        if (firstPos + 1 < adapter.records.size()) {
          nextPosition = firstPos + 1;
        } else {
          nextPosition = 0;
        }

        View topView = ShowListBaseFragment.this.recyclerView.getChildAt(0);//第一个可见view
        // A group row is its own group; for a child row, the loop walks back to the nearest group
        // row above it. If none is found, the previous key and position are kept.
        if (adapter.records.isGroup(firstPos)==true) {
          adapter.records.getGroupName(firstPos);
          currentGroupKey=adapter.records.getGroupKey(firstPos);
          currentGroupPosition=firstPos;
        } else {
          adapter.records.getChildGroupName(firstPos);
          for (int gi=firstPos-1;gi>=0;gi--) {
            if (adapter.records.isGroup(gi)==true) {
              currentGroupKey=adapter.records.getGroupKey(gi);
              currentGroupPosition=gi;
              break;
            }
          }
        }

        if (getSortMode()==0) {
          // Group key " " is shown on the index bar as "#"; onIndexChanged maps "#" back to " ".
          if (!TextUtils.isEmpty(currentGroupKey)) {
            if (currentGroupKey.equals(" ")) {
              currentGroupKey = "#";
            }
            scrollIndexBar.setIndexChooseByString(currentGroupKey);
          }
        }
        if (topView!=null && firstPos!=RecyclerView.NO_POSITION) {
          groupItemHolder.bindGroup(currentGroupPosition,false);
          groupItemHolder.setItemVisible(true);
        }

        if (nextPosition>0) {
          //下一项是组时，浮空组头随滚动被向上推动
          if (adapter.records.isGroup(nextPosition) == true) {
            View nextView = ShowListBaseFragment.this.recyclerView.getChildAt(1);//第二个可见view

            if (topView != null && nextView != null) {
              // When the top row's bottom edge is above the header's height, the header's Y is
              // aligned to end at the next group row. For example, with a 60 px header and the
              // next row at y=40, Y = 40 + 1 - 60 = -19, so the header slides up; otherwise it
              // stays pinned at 0.
              if ((topView.getY() + topView.getHeight()) < groupItemHolder.itemLayout.getHeight()) {
                groupItemHolder.itemLayout.setX(0);
                groupItemHolder.itemLayout.setY(nextView.getY() + 1 - groupItemHolder.itemLayout.getHeight());
              } else {
                groupItemHolder.itemLayout.setX(0);
                groupItemHolder.itemLayout.setY(0);
              }
            }
          } else {
            groupItemHolder.itemLayout.setX(0);
            groupItemHolder.itemLayout.setY(0);
          }
        }
        // Invalidated even when neither branch moved it, since bindGroup may have changed its
        // contents.
        groupItemHolder.itemLayout.invalidate();
      }
    }

  };

  PopupWindow foundPopup=null;
  /**
   * The PopupWindow is created once at 70×70 px and reused. It is shown at the given screen point
   * shifted 80 px right and 20 px up.
   */
  private void showFoundPopup(int x, int y) {
    View foundPopupRoot=LayoutInflater.from(getContext()).inflate(R.layout.search_found_popupwindows,null);
    if (foundPopup==null) {
      foundPopup= new PopupWindow(foundPopupRoot, 70, 70, false);
      foundPopup.setOutsideTouchable(true); //点击弹出窗口外部，自动关闭弹出窗口
      foundPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_found_third_80dp));
    }
    foundPopup.showAtLocation(recyclerView, Gravity.TOP | Gravity.LEFT,
            x+80,
            y-20);
  }

  /**
   * The body is empty, so every debug message passed here is discarded.
   */
  static void logDebug(String piece) {
  }
  /**
   * 方法：在指定行的位置显示弹出式PopupWindow提示。
   * @param positionFound ListView行号
   */
  public void showPopupAtPosition(int positionFound) {
    // findViewByPosition returns null for rows that are not laid out, and then no popup appears;
    // negative positions, such as the -1 default from the handler, are ignored.
    if (positionFound>=0) {
      View findView = layoutManager.findViewByPosition(positionFound);
      if (findView != null) {
        int[] xy = new int[2];
        findView.getLocationOnScreen(xy);//得到的是findView左上角在屏幕上位置
        int x = xy[0];
        int y = xy[1];
        logDebug("findView.y=" + y + "  findView.x=" + x);
        showFoundPopup(x, y);
      }
    }
  }

  public void updateProgress(int current,int max) {
    // Only shown while the loading layer is up; for example, current 12 and max 40 display
    // "12/40".
    if (isSelectMode()) {
      if (progressText!=null) {
        String txt=""+current+"/"+max;
        progressText.setText(txt);
      }
    }
  }


  /**
   * Reached from handler message 2, 500 ms after scrollToFileName. It finds the file's row in
   * positionIndex and scrolls that row down by one group-header height, so the pinned header does
   * not cover it. It then posts message 3 to show the found popup on that row. A name that is not
   * found does nothing.
   */
  public void scrollToFile(int groupPosition,String fileName) {
    logDebug("groupPosition="+groupPosition+",fileName="+fileName);
    if (groupPosition>=0 && !TextUtils.isEmpty(fileName)) {
      int position=-1;
      synchronized (sortLock) {
        if (groupPosition!=-1) {
          position = positionIndex.indexOfFileName(fileName);
        }
      }
      if (position!=-1) {
        layoutManager.scrollToPositionWithOffset(position, getResources().getDimensionPixelSize(R.dimen.lhg_app_show_list_item_group_height));
        uiHandler.sendScrollTo(position);
      } else { //没找到。
        logDebug("position=="+position);
      }
    }
  }

  //toggleItem() 切换组的展开状态。
  public void toggleItem(String groupName) {
    // Flips the group in both stores, so switching sort mode keeps the same open state; the redraw
    // is posted rather than done here.
    if (byNameList!=null) byNameList.setGroupExpandedByName(groupName,
            !byNameList.isGroupExpanded(groupName)); //取反
    if (byTimeList!=null) byTimeList.setGroupExpandedByName(groupName,
            !byTimeList.isGroupExpanded(groupName)); //取反
    if (uiHandler!=null) uiHandler.sendRefresh();

    try {
      // Tapping the pinned header, whose groupLayout tag holds its group name, scrolls to that
      // group's row. The lookup uses positionIndex as it was before the posted refresh rebuilds
      // it, and any exception here is swallowed.
      if (groupName.equals(groupItemHolder.groupLayout.getTag())) { //如果触发了对当前浮空Item的点击事件，移动到当前组
        int currentGroupPosition = positionIndex.indexOfGroupKey(groupName);
        if (currentGroupPosition != -1) {
          layoutManager.scrollToPosition(currentGroupPosition);
        }
      }
    } catch (Exception ex) {
    }
  }


  void setSelectMode(boolean selectMode){
    // Written by the scan thread and read on the main thread, hence the lock.
    synchronized (selectModeLock) {
      selectModeOn=selectMode;
    }
  }
  boolean isSelectMode(){
    synchronized (selectModeLock) {
      return selectModeOn;
    }
  }

  /**
   * 找出fileName文件所属组名，并展开此组；
   * 跳转定位到此文件所在行号。
   * @param fileName 文件名
   */
  public void scrollToFileName(String fileName) {
    // Finds the file's group in the store for the current sort mode and opens it under sortLock.
    // It then rebuilds the rows at once and asks for the scroll 500 ms later. A null store returns
    // before any rebuild. A group position of -1 is still passed to setGroupExpandedAt, but
    // sendScrollToFile drops it.
    if (!TextUtils.isEmpty(fileName)) {
      int groupPosition=-1;
      synchronized (sortLock) {
        GroupedRecordStore subList=null;
        if (getSortMode()==0) {
          subList=byNameList;
        } else {
          subList=byTimeList;
        }
        if (subList==null) return;
        groupPosition=subList.indexOfGroupForChild(fileName);
        logDebug("scrollToWhereIsEquitFileName groupPosition="+groupPosition);
        subList.setGroupExpandedAt(groupPosition, true);
      }
      rebuildList(); //自动刷新
      uiHandler.sendScrollToFile(groupPosition,fileName);
    }
  }

  //保存
  public void setNeedsSave(boolean useNeedsSave) {
    // Called from both the scan thread and the main thread.
    synchronized (saveLock){
      needsSave=useNeedsSave;
    }
  }
  boolean isNeedsSave() {
    synchronized (saveLock){
      return needsSave;
    }
  }

  abstract public int getSortMode();
  /**
   * 数据：从列表项中移除某个文件项。
   * @param fileName
   */
  public void removeFile(String fileName) {
    // Removes the name from both stores and from checkedFileNames in one locked step; it does not
    // redraw, so callers follow with rebuildList or a posted refresh.
    synchronized (sortLock) {
      byNameList.removeRecord(fileName);
      byTimeList.removeRecord(fileName);
      checkedFileNames.remove(fileName);
    }
  }


  public void saveLists() {
    // Holding sortLock keeps the scan thread from changing either store while it is written.
    synchronized (sortLock) {
      logDebug("saveListToFile mShowListSortByNameClass start");
      byNameList.saveToFiles(getContext());
      logDebug("saveListToFile mShowListSortByNameClass end");

      logDebug("saveListToFile mShowListSortByTimeClass start");
      byTimeList.saveToFiles(getContext());
      logDebug("saveListToFile mShowListSortByTimeClass end");
    }
  }

  /**
   * Names the scan thread treats as already listed; a folder file missing from it is added, and
   * the search through it is linear.
   */
  ArrayList<String> checkedFileNames =new ArrayList<String>(); //更新时用来比较是否有新文件，若有则添加到byNameClassList和byTimeClassList
  public void recoverLists() {
    synchronized (sortLock) {
      // The time store is loaded only after the name store loads. If the name load fails, only
      // byNameList is cleared and byTimeList is left as it was. If the time load fails, both are
      // cleared.
      boolean nameListLoaded=byNameList.loadFromFiles();
      if (!nameListLoaded) { //没读成功
        logDebug("ShowListSortByNameClass recoverListFromFile error, clear list.");
        byNameList.clear();
      } else {
        boolean timeListLoaded = byTimeList.loadFromFiles();
        if (!timeListLoaded) { //没读成功
          logDebug("ShowListSortByTimeClass recoverListFromFile error, clear list.");
          byTimeList.clear();
          byNameList.clear();
        }
      }
      //清空checkFileNames.
      checkedFileNames.clear();
      //重建checkFileNames列表。作用：用于检查文件是增还是减。
      for (int j = 0; j < byNameList.childGroups.size(); j++) {
        for (int k = 0; k < (byNameList.childGroups.get(j)).size(); k++) {
          String thisFileName = byNameList.childGroups.get(j).get(k).get("childFileName");//文件名;
          checkedFileNames.add(thisFileName);
        }
      }
    }
  }
  public void saveIfNeeded() {
    // Writes only when something changed since the last save, then clears the flag.
    if (isNeedsSave()) {
      saveLists();
      setNeedsSave(false);
    }
  }



  /**
   * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive. It is
   * bound to the looper of the thread that builds the fragment, and handleMessage runs on it.
   * Codes: 0 rebuild, 1 progress, 2 scroll to a file, 3 found popup.
   */
  private static class ShowListHandler extends Handler {
    private final WeakReference<ShowListBaseFragment> fragmentRef;
    public ShowListHandler(ShowListBaseFragment fragment) {
      fragmentRef = new WeakReference<ShowListBaseFragment>(fragment);
    }
    public void sendRefresh() {
      sendEmptyMessage(0);
    }

    public void sendScrollTo(int position) {
      Message msg=obtainMessage();
      msg.what=3;
      Bundle bundle = new Bundle();
      bundle.putInt("position",position);
      msg.setData(bundle);
      sendMessage(msg);
    }
    public void sendProgress(int current,int max) {
      Message msg=obtainMessage();
      msg.what=1;
      Bundle bundle = new Bundle();
      bundle.putInt("progress",current);
      bundle.putInt("max",max);
      msg.setData(bundle);
      sendMessage(msg);
    }

    public void sendScrollToFile(int groupPosition,String fileName) {
      if (groupPosition>=0 && !TextUtils.isEmpty(fileName)) {
        Message msg=obtainMessage();
        msg.what=2;
        Bundle bundle = new Bundle();
        bundle.putInt("groupPosition",groupPosition);
        bundle.putString("fileName",fileName);
        msg.setData(bundle);
        // The delay lets the rebuilt rows be laid out before scrollToFile looks them up and
        // scrolls.
        sendMessageDelayed(msg,500); //此时，需要先刷新视图布局后再滚动
      }
    }

    @Override
    public void handleMessage(Message msg) {
      // Once the fragment has been collected, the message is dropped.
      ShowListBaseFragment fragment = fragmentRef.get();
      if (fragment!=null) {
        if (msg.what==0) {
          fragment.rebuildList();
        } else if (msg.what==1) {
          // Absent values read as -1, and -1 / -1 would be displayed as is.
          fragment.updateProgress(msg.getData().getInt("progress",-1),msg.getData().getInt("max",-1));
        } else if (msg.what==2) {

          // A -1 group position or empty name makes scrollToFile do nothing.
          fragment.scrollToFile(msg.getData().getInt("groupPosition",-1), msg.getData().getString("fileName",""));
        } else if (msg.what==3) {

          fragment.showPopupAtPosition(msg.getData().getInt("position",-1));
        }
      }
    }
  }

  /**
   * 数据：存储到本地：CallRecordStore ×2
   * 模型：ListView绑定数据计算模块GroupedRecordList positionIndex
   * 视图：RecyclerView,LinearLayoutManager,RecordListAdapter
   * 控制器：定时按时比较新文件和已记录文件，同步删除不存在的文件记录，同步添加新文件到列表项。
   */
  class FileScanThread extends Thread {
    /**
     * 记录所属Fragment和扫描目录，并启动线程。
     */
    public void startScan( ShowListBaseFragment fragment,String folderPath) {
      // A Thread can be started only once, so startRefresh builds a new FileScanThread each time
      // instead of restarting an old one.
      theFragmentRef =new WeakReference<ShowListBaseFragment>(fragment);
      this.folderPath=folderPath;
      this.start();
    }

    /**
     *调用FileScanThread者中断FileScanThread对象方法。StopThread之后，此对象将不再可用。
     */
    public void stopThread(){
      //改动运行条件
      this.interrupt();
      // interrupt wakes a sleep, which sends run to its return path, and running=false stops the
      // loops at their next check.
      running=false;
    }
    boolean running=true;
    private WeakReference<ShowListBaseFragment> theFragmentRef=null;
    String folderPath="";
    @Override
    public void run() {
      // The scan works on the enclosing fragment directly.
      ShowListBaseFragment theFragment=ShowListBaseFragment.this;

      while (this.running) {
        // needsRecover belongs to the fragment, so only the first scan thread after creation
        // restores from storage; threads started later, for example in onResume, go straight to
        // scanning.
        if (theFragment.needsRecover==true) {
          theFragment.recoverLists();

          theFragment.needsRecover=false;
          theFragment.setSelectMode(false);
          theFragment.uiHandler.sendRefresh();

          try {
            sleep(1000);
          } catch (Exception ex) {
            return;
          }
        }

        try {
          //取folderPath下的文件列表
          boolean refreshedByDelete=false;
          boolean refreshedByInsert=false;
          RecordUtils.RecordFileFilter rff=new RecordUtils.RecordFileFilter();
          final String path = folderPath;
          File f = new File(path);
          // File.list returns null when the folder is missing or cannot be read, and only names
          // accepted by the filter are returned.
          String [] files = f.list(rff);

          if (files==null) {//说明：folderPath不存在时，清空列表。
            synchronized (theFragment.sortLock) {
              // Clearing and saving happen only if the lists still hold groups, so a missing
              // folder does not cause a save and redraw on every pass.
              if (theFragment.byNameList.groups.size() != 0 || theFragment.byTimeList.groups.size() != 0) {

                //需要刷新
                refreshedByDelete = true;

                theFragment.byNameList.clear();
                theFragment.byTimeList.clear();
                theFragment.checkedFileNames.clear();
                theFragment.setNeedsSave(true);

              }
            }
          }

          // Decided once per pass from the name store before any file is added.
          boolean listEmptyBeforeAddFile=false;
          if (theFragment.byNameList.groups.size()==0) {
            listEmptyBeforeAddFile=true;
          }

          int fileCount=files!=null ? files.length : 0;
          int filesLastIndex=0;
          if (files!=null) {
            final int SCALE=100;
            int lastProgress=0;
            int progressCount=0;
            for (filesLastIndex = 0; filesLastIndex < files.length; filesLastIndex++) {
              if (!this.running) return;

              if (theFragment.isSelectMode()) {
                // Integer percent, sent only when it changes. For example, with 40 files and
                // progressCount 1, 1*100/40 = 2, so one message is sent. fileCount is above 0 here
                // because the loop runs only for a non-empty array.
                int currentProgress=progressCount*SCALE/fileCount;
                if (currentProgress!=lastProgress) {
                  lastProgress=currentProgress;
                  theFragment.uiHandler.sendProgress(progressCount,fileCount);
                }
                progressCount++;
              }

              boolean needAddToList=false;
              String thisFileName = files[filesLastIndex];
              String thisFullPath = folderPath + "/" + files[filesLastIndex];
              //检查是否需要添加到列表中;
              if (RecordUtils.hasSuffix(thisFileName)) { //符合一定的后缀名
                //检查：是不是checkedFileNames列表中的文件;
                needAddToList=true;
                // Only names that RecordUtils.hasSuffix accepts get this far. Each is compared
                // with every known name, so a pass costs files × known names comparisons.
                for(int g=0;g<theFragment.checkedFileNames.size();g++) {
                  if (!this.running) return;
                  String theCheckedFileName=theFragment.checkedFileNames.get(g);
                  if (thisFileName.equals(theCheckedFileName)) {
                    needAddToList = false;
                    break;
                  }
                }
              }

              //需要时，添加到列表中。
              if (needAddToList) { //需要添加
                synchronized (theFragment.sortLock) {
                  // When the pass began with an empty list, each added file turns the loading
                  // layer on and posts a refresh; listEmptyBeforeAddFile stays true for the whole
                  // pass.
                  if (listEmptyBeforeAddFile==true) {
                    //列表空，需要启动进度条。
                    theFragment.setSelectMode(true); //是否显示检索面板，仅当列表为空的时候才显示

                    theFragment.uiHandler.sendRefresh();
                  }
                  refreshedByInsert=true;
                  //添加到mCheckedFileNames;
                  theFragment.checkedFileNames.add(thisFileName);
                  // The name is recorded in checkedFileNames and both stores inside one lock, so
                  // the three stay in step.
                  theFragment.byNameList.addRecord(thisFileName, thisFullPath);
                  theFragment.byTimeList.addRecord(thisFileName, thisFullPath);
                }
                theFragment.setNeedsSave(true);
              }
            }
          }
          // Always off after the pass, so the list replaces the loading layer at the latest on the
          // refresh that follows.
          theFragment.setSelectMode(false);

          if (refreshedByDelete || refreshedByInsert) {
            if (theFragment.uiHandler!=null) {
              theFragment.uiHandler.sendRefresh();
            }
          }
          //清理文件
          boolean refreshedByFileDeleted=false;
          String lastFileName="";
          String lastFullpath="";
          try {
            // Walked from the last group and child backward, so if removeRecord shrinks childGroups,
            // indices not yet visited keep their meaning. The walk reads childGroups outside
            // sortLock. An exception ends only this cleanup pass, and the next cycle tries again.
            for (int j = theFragment.byNameList.childGroups.size() - 1; j >= 0; j--) {
              for (int k = theFragment.byNameList.childGroups.get(j).size() - 1; k >= 0; k--) {
                if (!this.running) return;
                lastFileName = theFragment.byNameList.childGroups.get(j).get(k).get("childFileName");//文件名;
                lastFullpath = theFragment.byNameList.childGroups.get(j).get(k).get("childFullpath");

                //文件已不存在时，从列表中移除
                if (!TextUtils.isEmpty(lastFullpath)) {
                  // Entries with an empty full path are never checked and so are never removed
                  // here.
                  File checkFile = new File(lastFullpath);
                  if (!checkFile.exists()) {
                    synchronized (theFragment.sortLock) {
                      theFragment.byNameList.removeRecord(lastFileName);


                      theFragment.byTimeList.removeRecord(lastFileName);

                      theFragment.checkedFileNames.remove(lastFileName);
                      refreshedByFileDeleted=true;
                    }
                    theFragment.setNeedsSave(true);
                    refreshedByFileDeleted=true; //需要刷新
                  }
                }
              }
            }
          } catch (Exception ex) {
            ShowListBaseFragment.logDebug(ex.toString());
          }
          if (refreshedByFileDeleted) {
            if (theFragment.uiHandler!=null) {
              theFragment.uiHandler.sendRefresh();
            }
          }


          // A pause between passes; an interrupt during it ends the thread through the catch
          // below.
          sleep(500);
        } catch (java.lang.InterruptedException ex) {
          ShowListBaseFragment.logDebug(ex.toString());
          return;
        }
      }
    }
  }



  /**
   * Built with the fragment, so it exists before any scan thread can post to it.
   */
  private final ShowListHandler uiHandler=new ShowListHandler(this);

  abstract public String getFolderPath();
  abstract public int getLayoutRes();
  abstract public int getRecyclerViewId();

  /**
   * Cleared by the first scan thread after it restores the stores.
   */
  boolean needsRecover=true; //首次扫描前需要从文件恢复列表
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The stores are created only when null, so a fragment instance keeps its records if its views
    // are rebuilt. positionIndex, the adapter and all listeners are recreated each time.
    super.onActivityCreated(savedInstanceState);
    //创建显示列表
    if (byNameList==null) byNameList=new CallRecordStore(getContext(),getStorageKey()+".byNameGroup",getStorageKey()+".byNameChild");
    //创建显示列表
    if (byTimeList==null) byTimeList=new CallRecordIndex(getContext(),getStorageKey()+".byTimeGroup",getStorageKey()+".byTimeChild");
    // The layout from getLayoutRes must contain these ids, the header ids and the batch bar ids,
    // or later calls fail.
    loadingLayer=getView().findViewById(R.id.loading_anim_layer);
    progressText=(TextView)getView().findViewById(R.id.lhg_loading_progress);
    listLayer=getView().findViewById(R.id.listview_layer);

    groupItemHolder.bindViews(getView());

    positionIndex=new GroupedRecordList();


    layoutManager=new LinearLayoutManager(getContext());
    // The adapter draws from positionIndex, so rows appear only after rebuildList fills it.
    adapter = new RecordListAdapter(getActivity(),positionIndex,getFolderType(), layoutManager);
    recyclerView =(RecyclerView)getView().findViewById(this.getRecyclerViewId());
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    adapter.setGroupClickListener(new RecordListAdapter.GroupClickListener() {
      @Override
      public void onGroupClick(String groupName) {
        toggleItem(groupName);
      }
    });
    adapter.setLongClickListener(new RecordListAdapter.LongClickListener() {
      @Override
      public void onLongClick(String fileName) {
        // Showing the bar opens every group and posts a refresh; scrollToFileName then opens the
        // file's group, rebuilds and scrolls to the file.
        if (batchBar!=null) {
          batchBar.setBarVisible(true);
        }
        scrollToFileName(fileName);
      }
    });
    adapter.setCheckListener(new RecordListAdapter.CheckListener() {
      @Override
      public void onCheckChanged(int position, boolean isGroup,boolean checked) {
        refreshWithBar();
      }
    });

    adapter.setPlayListener(new RecordListAdapter.PlayListener() {
      @Override
      public void onPlayClick(String fileName) {
        // Any open player is closed first, so at most one playback dialog exists.
        if (fileDialog!=null) {
          if (fileDialog.isShowing()) {
            fileDialog.cancel();
          }
          fileDialog=null;
        }
        int type=2;
        fileDialog=new PlaybackDialog(getContext(),fileName,type);
        fileDialog.setFileName(getFolderPath());
        fileDialog.setCancelable(false);
        fileDialog.setCanceledOnTouchOutside(false);
        fileDialog.show();
      }
    });
    adapter.setFavoriteListener(new RecordListAdapter.FavoriteListener() {
      @Override
      public void onFavoriteClick(String fileName) {
        String fromFullPath="", toFullPath="";
        String infoString="";

        int folderType=getFolderType();
        // Folder type 0 moves the file from the app folder to the favorite folder; any other type
        // moves it back.
        if (folderType==0) {
          fromFullPath = RecordDirs.getAppDir(getContext()) + "/" + fileName;
          toFullPath = RecordDirs.getFavoriteDir(getContext()) + "/" + fileName;
          infoString = fileName + getResources().getString(R.string.lhg_has_moved_to_the_favorite_folder);
        } else {
          fromFullPath = RecordDirs.getFavoriteDir(getContext()) + "/" + fileName;
          toFullPath = RecordDirs.getAppDir(getContext()) + "/" + fileName;
          infoString = fileName + getResources().getString(R.string.lhg_has_moved_to_the_general_folder);
        }
        if (!TextUtils.isEmpty(fromFullPath) && !TextUtils.isEmpty(toFullPath)) {
          //把录音文件移动到指定目录
          File fromFile=new File(fromFullPath);
          File toFile=new File(toFullPath);
          // If the rename fails, nothing else changes.
          if (!fromFile.renameTo(toFile)) return;
          // Scanning is stopped while the entry is removed, so the thread cannot race the removal.
          // The new thread then sees the file gone from both the folder and checkedFileNames.
          stopRefresh();
          removeFile(fileName);
          startRefresh();

          Snackbar.make(getView(), infoString,Snackbar.LENGTH_LONG).show(); //弹出底部提示
          rebuildList();
        }
      }
    });
    recyclerView.addOnScrollListener(scrollListener);

    scrollIndexBar=(ShowListScrollIndexBar)getView().findViewById(R.id.scroll_index_bar);
    scrollIndexBar.setOnIndexChangeListenerLhg(new ShowListScrollIndexBar.IndexChangeListener() {
      @Override
      public void onIndexChanged(String index,ShowListScrollIndexBar scrollIndex) {
        String key=index;
        // "#" on the bar stands for the group key " "; the group row is scrolled to the very top,
        // and the hint shows only when the key is found.
        if (index.equals("#")) {
          key=" ";
        }
        int  groupExhibitPosition=positionIndex.indexOfGroupKey(key);
        if (groupExhibitPosition!=-1 && layoutManager!=null) {
          layoutManager.scrollToPositionWithOffset(groupExhibitPosition, 0);
          scrollIndex.showIndexHint(index);
        }
      }
    });
    // Built last because its constructor may call setBarVisible, which uses adapter, positionIndex
    // and the header checkbox.
    batchBar=new BatchBarController(getContext(),getView());
  }

  public void notifyAdapter() {
    adapter.notifyDataSetChanged();
  }

  public void rebuildList() {
    //在主线程中调用
    updateVisibility();
    //记录列表锁
    synchronized (sortLock) {
      // Sort mode 0 uses the name store and shows the index bar; any other mode uses the time
      // store, turns on child index display and hides the bar.
      GroupedRecordStore whichList=null;

      if (getSortMode()==0) {
        whichList=byNameList;
        //不用动态渲染浮动Item
        adapter.setShowChildIndex(false);
        //弹出字母指引
        if (scrollIndexBar.getVisibility()!=View.VISIBLE) scrollIndexBar.setVisibility(View.VISIBLE);
      } else {
        whichList=byTimeList;
        adapter.setShowChildIndex(true);
        //隐藏字母指引
        if (scrollIndexBar.getVisibility()!=View.GONE) scrollIndexBar.setVisibility(View.GONE);
      }


      //开始建立显示位置索引

      positionIndex.clear();
      adapter.notifyDataSetChanged();

      // Example: group A expanded with 2 children and group B collapsed with 3 gives rows A, A0,
      // A1, B, so 4 rows. Only the exact string "true" counts as expanded.
      for (int j = 0; j < whichList.groups.size(); j++) {
        String groupExpanded=whichList.groups.get(j).get("groupExpanded");
        positionIndex.addRow(whichList,j,-1,true); //组位，不含子位

        if (groupExpanded.equals("true")) {
          //如果是展开的
          for (int k = 0; k < whichList.childGroups.get(j).size(); k++) {
            positionIndex.addRow(whichList,j,k,false);//j组位，k子位

          }
        }
      }

      // With no rows, the pinned header is hidden so it does not show a stale group.
      if (positionIndex.size()==0) {
        groupItemHolder.setItemVisible(false);
      }

      // Forcing the rebind refreshes the header's text and checkbox after the rows change.
      if (currentGroupPosition!=-1 && currentGroupPosition<positionIndex.size()) {
        groupItemHolder.bindGroup(currentGroupPosition,true);
      }

      adapter.notifyDataSetChanged();
    }
  }
  /**
   * Redraws rows and the selected count without rebuilding positionIndex, which is enough when
   * only check states changed.
   */
  public void refreshWithBar() {
    //在主线程中调用
    adapter.notifyDataSetChanged();
    batchBar.updateSelectedCount();
  }
  public void updateVisibility() {
    // Each view is set only when its state differs; hiding the list also hides the pinned header.
    if (isSelectMode()) {
      if (listLayer.getVisibility()!=View.GONE) {
        listLayer.setVisibility(View.GONE);
        groupItemHolder.setItemVisible(false);
      }
      if (loadingLayer.getVisibility() != View.VISIBLE) loadingLayer.setVisibility(View.VISIBLE);
    } else {
      if (listLayer.getVisibility()!=View.VISIBLE) {
        listLayer.setVisibility(View.VISIBLE);
      }
      //UI显示：关闭进度
      if (loadingLayer.getVisibility() != View.GONE) loadingLayer.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){

    super.onCreateView(inflater, container, savedInstanceState);

    // Inflated without attaching; onActivityCreated finds every view through getView().
    return inflater.inflate(getLayoutRes(), container, false );
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  @Override
  public void onPause() {
    super.onPause();
    // One stop request without waiting; refreshThread stays set, so the stopRefresh called from
    // startRefresh in onResume waits for it to end.
    refreshThread.stopThread();
  }
  @Override
  public void onResume() {
    super.onResume();
    startRefresh();
  }
  @Override
  public void onSaveInstanceState (Bundle outState) {
    // Pending changes are written before the state is saved.
    saveIfNeeded();
    super.onSaveInstanceState(outState);
  }

  public void stopRefresh() {
    // Keeps asking until the thread ends, so on return no scan thread touches the stores. This
    // blocks the caller until the thread reaches its next running check or sleep.
    if(refreshThread!=null){
      while (refreshThread.isAlive()) {
        refreshThread.stopThread();
      }
      refreshThread =null;
    }
  }
  public void startRefresh() {
    // Any running thread is fully stopped before a new one starts, so at most one scans at a time.
    if(refreshThread!=null) stopRefresh();
    refreshThread = new FileScanThread();
    refreshThread.startScan(this, getFolderPath());//新建线程，并启动
  }


  /**
   * Handles multi-select: the top and bottom bars, select or deselect all, select by date, and
   * moving checked files.
   */
  class BatchBarController {
    Context context=null;
    private View topLayout=null;
    private View bottomLayout=null;
    private Button selectAllButton=null;
    private Button deselectAllButton=null;
    private Button batchSelectButton = null;
    private Button deleteButton=null;
    private Button cancelButton=null;
    private TextView selectedCountText=null;

    BatchBarController(Context context,View rootView) {
      // Its Context is used only to read the count strings.
      this.context=context;

      topLayout=rootView.findViewById(R.id.batch_top_layout);
      bottomLayout=rootView.findViewById(R.id.batch_bottom_layout);

      selectAllButton=(Button)rootView.findViewById(R.id.select_all);
      selectAllButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
          view.setVisibility(View.GONE);
          deselectAllButton.setVisibility(View.VISIBLE);

          // Checks go through adapter.records, and the pinned header's box is set to match.
          adapter.records.setAllChecked("true");

          groupItemHolder.checkBox.setChecked(true);

          refreshWithBar();
        }
      });

      deselectAllButton=(Button)rootView.findViewById(R.id.deselect_all);
      deselectAllButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View view) {
          view.setVisibility(View.GONE);
          selectAllButton.setVisibility(View.VISIBLE);

          adapter.records.setAllChecked("false");

          groupItemHolder.checkBox.setChecked(false);

          refreshWithBar();
        }
      });


      batchSelectButton = (Button)rootView.findViewById(R.id.batch_select);
      batchSelectButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v) {
          //根据当前时间获取年月日
          Calendar calendar = Calendar.getInstance();
          // No date-set listener is given; the picked date is read in onDismiss below.
          DatePickerDialog dialog = new DatePickerDialog(getContext(),null,
                  calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
          dialog.setMessage(ShowListBaseFragment.this.getResources().getString(R.string.lhg_date_picker_dialog_msg));
          // The check runs on dismiss unless the dialog was cancelled (its cancel button, back or a
          // touch outside); no date-set listener is given.
          final boolean[] cancelled = {false};
          dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              cancelled[0] = true;
            }
          });
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              if (cancelled[0]) return;
              DatePickerDialog datePickerDialog=(DatePickerDialog)dialog;
              int year= datePickerDialog.getDatePicker().getYear();
              // DatePicker months count from 0, so 1 is added.
              int month = datePickerDialog.getDatePicker().getMonth() + 1;
              int day = datePickerDialog.getDatePicker().getDayOfMonth();

              logDebug("year="+year+",month="+month+",day="+day);
              String result=String.format("%04d%02d%02d",year,month,day);
              //追加时分秒，使其晚于当天所有时间
              result=result+"245959";

              logDebug("datePickTime="+result);


              // The cutoff string is handed to positionIndex.checkUpTo; the adapter and count are
              // then refreshed to show the new checks.
              positionIndex.checkUpTo(getContext(),result);

              refreshWithBar();
            }
          });
          dialog.show();
        }
      });

      deleteButton=(Button)rootView.findViewById(R.id.delete_selection);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int selectedCount=0;
          // The count in the confirm message comes from positionIndex checks.
          selectedCount=positionIndex.countChecked();
          String msg=ShowListBaseFragment.this.getResources().getString(R.string.lhg_throw_to_reclcle_bin_msg_prefix)
                  +selectedCount
                  +ShowListBaseFragment.this.getResources().getString(R.string.lhg_throw_to_reclcle_bin_msg_suffix);
          AlertDialog.Builder b=new AlertDialog.Builder(getContext())
                  .setTitle(ShowListBaseFragment.this.getResources().getString(R.string.lhg_batch_bar_delete_title))
                  .setMessage(msg)
                  .setPositiveButton(ShowListBaseFragment.this.getResources().getString(R.string.lhg_batch_bar_delete_btn_sure), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Fixed type passed to RecordDirs.moveFile for every checked file.
                      int fileType=2;

                      // Scanning is stopped so the thread cannot re-add or remove entries while
                      // files are moved.
                      stopRefresh();

                      Snackbar snackBar=null;
                      snackBar=Snackbar.make(getView(),R.string.lhg_being_delete,Snackbar.LENGTH_LONG);
                      snackBar.show();
                      // Walks from the end, acting only on checked child rows; group rows are
                      // never moved. A file that fails to move stays in the list.
                      for (int position = positionIndex.size() - 1; position >= 0; position--) { //倒序删除明细项，组不删除
                        if (!positionIndex.isGroup(position)) { //不是组
                          if (positionIndex.isChecked(position).equals("true")) {
                            String fileName = positionIndex.getFileName(position);

                            String fullPath = getFolderPath() + "/" + fileName;
                            try {
                              // A false return skips the file; an exception is swallowed and falls
                              // through, so that entry is still removed.
                              if (!RecordDirs.moveFile(fileType, getContext(), fullPath, fileName)) continue;
                            } catch (Exception ex) {
                            }
                            removeFile(fileName);
                          }
                        }
                      }
                      snackBar.dismiss();
                      // Hiding the bar clears checks, closes every group and posts a refresh. The
                      // scan then restarts, and rows are rebuilt at once from the changed stores.
                      setBarVisible(false);

                      startRefresh();

                      rebuildList();
                    }
                  })
                  .setNegativeButton(ShowListBaseFragment.this.getResources().getString(R.string.lhg_batch_bar_delete_btn_cancel),null);
          b.create().show();
        }
      });

      cancelButton=(Button)rootView.findViewById(R.id.cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          setBarVisible(false);
        }
      });

      selectedCountText=(TextView)rootView.findViewById(R.id.has_selected_count);

      //初始选择禁用模式
      setBarVisible(false);
    }
    public void setBarVisible(boolean visible) {
      // Acts only on a real change. In both directions, all checks are cleared, the adapter's
      // select mode and the pinned checkbox follow the bar, and the count is updated.
      if (visible != isBarVisible()) {
        adapter.setSelectMode(visible);

        positionIndex.clearAllChecked();
        updateSelectedCount();

        if (visible) {
          topLayout.setVisibility(View.VISIBLE);
          bottomLayout.setVisibility(View.VISIBLE);
          topLayout.invalidate();
          bottomLayout.invalidate();
        } else {
          topLayout.setVisibility(View.GONE);
          bottomLayout.setVisibility(View.GONE);
          topLayout.invalidate();
          bottomLayout.invalidate();
        }
        //更新浮空第一项
        groupItemHolder.setCheckBoxVisible(visible);

        // Showing the bar opens every group in both stores; hiding it closes every group.
        synchronized (ShowListBaseFragment.this.sortLock) {
          ShowListBaseFragment.this.byNameList.setAllExpanded(visible);
          ShowListBaseFragment.this.byTimeList.setAllExpanded(visible);
        }

        if (uiHandler!=null) uiHandler.sendRefresh();
      }
    }
    public boolean isBarVisible() {
      // The top layout's visibility is the bar's only state.
      return topLayout.getVisibility()==View.VISIBLE;
    }




    public void updateSelectedCount() {
      int count=0;
      // Counted from positionIndex, so only rows that exist in the current index are counted.
      count=positionIndex.countChecked();
      String textString=context.getResources().getString(R.string.lhg_batch_bar_btn_select_count_prefix)
              +count
              +context.getResources().getString(R.string.lhg_batch_bar_btn_select_count_suffix);
      selectedCountText.setText(textString);
    }
  }


}

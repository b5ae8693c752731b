/*
 * Keeps a bounded list of Dynamic items in one file using Java serialization. write loads the
 * stored list, appends incoming items that are not already present (by equals), trims from the end
 * to the maximum count and rewrites the whole file. read and getCount reload the file on every
 * call. write and read are synchronized on the instance, while getCount and clear are not. I/O or
 * class errors while loading yield an empty or partial-default list, and errors while saving are
 * only printed.
 */
package com.lannovik.dida.droid.util;

import com.lannovik.dida.droid.bean.Dynamic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 工具类-文件缓冲池
 *
 */
public class BufferStore<T extends Serializable> {

    private String mBuffPath = null;
    private int mMaxcount = 0;

    public BufferStore(String BufferPath, int maxcount) {

        this.mBuffPath = BufferPath;
        this.mMaxcount = maxcount;

    }

    /**
     * 向文件缓冲池中写入数据
     *
     */
    public synchronized void write(ArrayList<Dynamic> beans) {
        if (beans == null) {
            return;
        }

        // A non-positive maximum turns writing off and leaves the file untouched.
        if (mMaxcount <= 0) {
            return;
        }

        ArrayList<Dynamic> mList = get();
        Iterator<Dynamic> iterator = beans.iterator();
        while (iterator.hasNext()) {
            Dynamic bean = iterator.next();
            if (!mList.contains(bean)) {
                mList.add(bean);
            }
        }
        // Trimming drops the newest entries, because stored items come first. With a maximum of 3,
        // stored [a, b] and incoming [c, d] give [a, b, c, d], and d is removed, leaving [a, b,
        // c].
        for (int i = mList.size() - 1; i >= mMaxcount; i--) {
            mList.remove(i);
        }
        put(mList);

    }

    /**
     * 获取当前缓冲池中的缓冲数据个数
     *
     * @return 缓冲数据个数
     */
    public int getCount() {
        ArrayList<Dynamic> mList = get();
        return mList.size();
    }

    /**
     * 清空当前的缓冲池
     */
    public void clear() {

        File file = new File(mBuffPath);
        if (file.exists())
            file.delete();
    }

    @SuppressWarnings({"unchecked", "resource"})
    private ArrayList<Dynamic> get() {
        ArrayList<Dynamic> mList = new ArrayList<>();
        try {
            File file = new File(mBuffPath);
            // A missing file means an empty pool, not an error.
            if (!file.exists()) {
                return mList;
            }
            FileInputStream fis = new FileInputStream(mBuffPath);

            ObjectInputStream ois = new ObjectInputStream(fis);
            // Any IOException or ClassNotFoundException here skips the close calls, and the empty
            // list created above is returned.
            mList = (ArrayList<Dynamic>) ois.readObject();
            CloseUtil.closeQuietly(ois);
            CloseUtil.closeQuietly(fis);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return mList;
    }

    private void put(ArrayList<Dynamic> list) {

        try {
            // Opening the stream truncates the file, so each save fully replaces the previous
            // contents.
            FileOutputStream fos = new FileOutputStream(mBuffPath);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(list);
            CloseUtil.closeQuietly(oos);
            CloseUtil.closeQuietly(fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取缓冲池缓冲数据
     */
    public synchronized ArrayList<Dynamic> read() {
        return get();
    }


}

/*
 * Orders Folder objects by ascending serial number. Any exception while reading serial numbers,
 * such as from a null folder, makes the pair compare as equal.
 */
package com.learn.shikshasj.utils;

import com.learn.shikshasj.dto.Folder;

import java.util.Comparator;

public class FolderComparator implements Comparator<Folder> {
    @Override
    public int compare(Folder o1, Folder o2) {
        int result;
        try {
            int serialNo1 = o1.getSerialNo();
            int serialNo2 = o2.getSerialNo();
            if (serialNo1 == serialNo2) {
                result = 0;
            } else result = Integer.compare(serialNo1, serialNo2);
        } catch (Exception e) {
            return 0;
        }
        return result;
    }
}

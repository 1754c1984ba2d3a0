/*
 * Sorts a mixed list of Video and Test objects newest first by their availableFrom text, parsed
 * with the "dd-MM-yyyy HH:mm:ss" pattern.
 */
package com.learn.shikshasj.utils;

import com.learn.shikshasj.dto.Video;
import com.learn.shikshasj.models.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ObjectComparator implements Comparator<Object> {

    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_COMPARISION);

    @Override
    public int compare(Object o1, Object o2) {
        int result;
        try {
            // Any object that is not a Video is read as a Test.
            String availableFrom1 = o1 instanceof Video ? ((Video) o1).getAvailableFrom() : ((Test) o1).getAvailableFrom();
            String availableFrom2 = o2 instanceof Video ? ((Video) o2).getAvailableFrom() : ((Test) o2).getAvailableFrom();
            Date availableFromDate1 = dateFormat.parse(availableFrom1);
            Date availableFromDate2 = dateFormat.parse(availableFrom2);
            if (availableFromDate1.getTime() == availableFromDate2.getTime()) {
                result = 0;
            } else if (availableFromDate1.getTime() > availableFromDate2.getTime()) {
                // A later date returns -1, so it sorts ahead of earlier ones.
                result = -1;
            } else result = 1;
        } catch (ParseException e) {
            // Text that does not parse makes the pair compare as equal.
            return 0;
        }
        return result;
    }
}

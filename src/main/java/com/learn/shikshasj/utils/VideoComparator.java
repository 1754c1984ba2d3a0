/*
 * Sorts videos chronologically by parsing each video's availability-start string with one shared
 * SimpleDateFormat and comparing the resulting millisecond timestamps. If either string fails to
 * parse, the pair compares as equal.
 */
package com.learn.shikshasj.utils;

import com.learn.shikshasj.dto.Video;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders videos by their availability start time, earliest first.
 * Videos whose start time cannot be parsed compare as equal.
 */
public class VideoComparator implements Comparator<Video> {
    /**
     * The pattern comes from AppConstants; a start string that does not match it ends up in the
     * ParseException branch.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_FOR_COMPARISION);

    @Override
    public int compare(Video video, Video t1) {
        try {
            String thisVideoStartTimeString = video.getAvailableFrom();
            String otherVideoStartTimeString = t1.getAvailableFrom();

            Date thisVideoStartDate = dateFormat.parse(thisVideoStartTimeString);
            Date otherVideoStartDate = dateFormat.parse(otherVideoStartTimeString);

            if (thisVideoStartDate.getTime() == otherVideoStartDate.getTime()) {
                return 0;
            } else {
                // A later start sorts after an earlier one: this at 1000 ms and the other at 2000
                // ms gives -1, so this video comes first.
                if (otherVideoStartDate.getTime() > thisVideoStartDate.getTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        } catch (ParseException e) {
            return 0;
        }
    }
}

/*
 * Shows courses as checkbox rows with an arrow image and writes each tap back into the matching
 * Course object's selected flag. Binding reads that flag to set the box. The list passed in is
 * therefore both the source of the rows and the store of the user's choices, and the caller reads
 * selections from those same objects.
 */
package com.learn.shikshasj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.Course;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {

    public static class CourseHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;

        ImageView imageViewArrow;


        CourseHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            imageViewArrow = itemView.findViewById(R.id.imageViewArrow);
        }
    }

    private List<Course> courses;

    private Context context;


    public CourseAdapter(List<Course> courses, Context context) {
        super();
        this.courses = courses;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CourseHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_course_or_test_type, parent, false);
        CourseHolder cvh = new CourseHolder(view);
        return cvh;
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, final int position) {
        // The checked state comes from the course, so a recycled holder shows its own row's state.
        holder.checkBox.setText(courses.get(position).getCourse());
        holder.checkBox.setChecked(courses.get(position).isSelected());

        // A new listener replaces the old one on each bind. It captures the position from this
        // bind and looks the course up in the list again when clicked.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                Course course = courses.get(position);
                // By the time onClick runs, isChecked already holds the toggled state, so the
                // course stores the value the user sees.
                course.setSelected(checkBox.isChecked());
            }
        });
    }


    @Override
    public int getItemCount() {
        return courses.size();
    }
}

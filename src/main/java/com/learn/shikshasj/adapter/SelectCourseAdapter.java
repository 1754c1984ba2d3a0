/*
 * Lists courses as tappable rows, and a tap opens SelectTestTypeActivity with the chosen Course
 * under the "selected_course" extra. The row layout is shared with the test-type list, so each
 * bind hides its checkbox and shows the name and arrow.
 */
package com.learn.shikshasj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.activities.SelectTestTypeActivity;
import com.learn.shikshasj.dto.Course;

import java.util.List;

public class SelectCourseAdapter extends RecyclerView.Adapter<SelectCourseAdapter.CourseHolder> {
    private List<Course> courses;
    private Context context;

    public SelectCourseAdapter(List<Course> courses, Context context) {
        this.courses = courses;
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_item_course_or_test_type, parent, false);
        return new CourseHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, final int position) {
        // All three visibilities are set on every bind because the shared layout's checkbox is not
        // used for course rows.
        holder.checkBox.setVisibility(View.GONE);
        holder.textViewCourse.setVisibility(View.VISIBLE);
        holder.imageViewArrow.setVisibility(View.VISIBLE);
        holder.textViewCourse.setText(courses.get(position).getCourse());
        // A fresh listener replaces the previous one on every bind. It captures this bind's
        // position, and looks up the course from it only when the row is tapped.
        holder.textViewCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectTestTypeActivity.class);
                // The whole Course object is passed in the Intent, not just its name.
                intent.putExtra("selected_course", courses.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    /**
     * Holds the checkbox, name and arrow views of the shared course or test-type row.
     */
    public static class CourseHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView textViewCourse;
        ImageView imageViewArrow;
        CourseHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            textViewCourse = itemView.findViewById(R.id.textViewCourse);
            imageViewArrow = itemView.findViewById(R.id.imageViewArrow);
        }
    }
}

/*
 * Lists test types as tappable rows using the same row layout as the course list. A tap opens
 * MockTestActivity when the adapter was built for mock tests, or otherwise MyTestsActivity. The
 * selected test type is sent either way, and the course is sent only to MyTestsActivity. The
 * course and mode are fixed at construction and apply to every row.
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
import com.learn.shikshasj.activities.MockTestActivity;
import com.learn.shikshasj.activities.MyTestsActivity;
import com.learn.shikshasj.dto.Course;
import com.learn.shikshasj.dto.TestType;

import java.util.List;

public class SelectTestTypeAdapter extends RecyclerView.Adapter<SelectTestTypeAdapter.TestTypeHolder> {
    private List<TestType> testTypes;
    private Context context;
    private Course course;
    /**
     * Chooses the activity opened on tap. When true, the stored course is not forwarded.
     */
    private boolean forMock;

    public SelectTestTypeAdapter(List<TestType> testTypes, Context context, Course course, boolean forMock) {
        this.testTypes = testTypes;
        this.context = context;
        this.course = course;
        this.forMock = forMock;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public TestTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.card_item_course_or_test_type, parent, false);
        return new TestTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(TestTypeHolder holder, final int position) {
        // Unlike the course list, the arrow's visibility is not set here, so it stays as the
        // layout or a previous bind left it.
        holder.checkBox.setVisibility(View.GONE);
        holder.textViewCourse.setVisibility(View.VISIBLE);
        holder.textViewCourse.setText(testTypes.get(position).getTestType());
        holder.textViewCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // E.g. forMock false sends both "selected_course" and "selected_test_type" to
                // MyTestsActivity, while forMock true sends only "selected_test_type" to
                // MockTestActivity.
                if (forMock) {
                    intent = new Intent(context, MockTestActivity.class);
                } else {
                    intent = new Intent(context, MyTestsActivity.class);
                    intent.putExtra("selected_course", course);
                }
                // Set after the branch so that both target activities receive the tapped test
                // type.
                intent.putExtra("selected_test_type", testTypes.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return testTypes.size();
    }

    public static class TestTypeHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView textViewCourse;
        ImageView imageViewArrow;

        TestTypeHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            textViewCourse = itemView.findViewById(R.id.textViewCourse);
            imageViewArrow = itemView.findViewById(R.id.imageViewArrow);
        }
    }
}

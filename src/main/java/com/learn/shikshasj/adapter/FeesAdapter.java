/*
 * Lays out payment installments as table rows showing name, amount, due date and payment status.
 * Each bind first resets row colors and text size. Paid rows then turn green and show their
 * receipt number. Unpaid rows are labeled and turn red when isNearDueDate finds the due date
 * close. The due date is parsed only for that check; the row shows the original string.
 */
package com.learn.shikshasj.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.shikshasj.R;
import com.learn.shikshasj.dto.PaymentInstallment;
import com.learn.shikshasj.utils.AppConstants;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class FeesAdapter extends RecyclerView.Adapter<FeesAdapter.FeesViewHolder> {

    public static class FeesViewHolder extends RecyclerView.ViewHolder {

        protected TextView textViewInstallmentName, textViewAmount, textViewDueDate, textViewPaymentStatus;

        protected LinearLayout linearLayoutData;

        public FeesViewHolder(View itemView) {
            super(itemView);
            textViewInstallmentName = itemView.findViewById(R.id.textViewInstallmentName);
            textViewAmount = itemView.findViewById(R.id.textViewAmount);
            textViewPaymentStatus = itemView.findViewById(R.id.textViewPaymentStatus);
            textViewDueDate = itemView.findViewById(R.id.textViewDueDate);
            linearLayoutData = itemView.findViewById(R.id.linearLayoutData);
        }
    }


    public final String TAG = "FeesAdapter";

    private List<PaymentInstallment> feesList;

    /**
     * Used as the context for resolving theme colors through ContextCompat.getColor.
     */
    private Activity context;

    public FeesAdapter(List<PaymentInstallment> feesList, Activity context) {
        this.feesList = feesList;
        this.context = context;
    }


    @Override
    public FeesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.table_row_fees, viewGroup, false);
        return new FeesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FeesViewHolder feesViewHolder, int i) {
        PaymentInstallment feesItem = feesList.get(i);
        String dueDate = feesItem.getDueDate();
        Double amount = feesItem.getAmount();
        // Rows with no due date, or with an amount that is not positive, return before any view is
        // set and leave the holder's views as they were. NaN is included, because !(amount > 0) is
        // true for it.
        if (dueDate == null || amount == null || dueDate.isEmpty() || !(amount > 0)) {
            return;
        }
        // A due date that is present but unparseable gives null here, and such an unpaid row is
        // not marked as due.
        Date date = getDate(feesItem.getDueDate());
        // Shown with Double.toString, so an amount of 1500 displays as 1500.0.
        feesViewHolder.textViewAmount.setText(feesItem.getAmount().toString());
        // A recycled view starts again from the layout's white row and plain text.
        feesViewHolder.linearLayoutData.setBackgroundColor(Color.WHITE);
        feesViewHolder.textViewDueDate.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        feesViewHolder.textViewAmount.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
        feesViewHolder.textViewDueDate.setTextSize(14);
        if (feesItem.getIsPaid()) {
            feesViewHolder.textViewPaymentStatus.setText(feesItem.getReceiptNumber());
            feesViewHolder.linearLayoutData.setBackgroundColor(Color.GREEN);
        } else {
            feesViewHolder.textViewPaymentStatus.setText("Unpaid");
            if (date != null && isNearDueDate(date)) {
                feesViewHolder.textViewDueDate.setTextColor(Color.RED);
                feesViewHolder.textViewAmount.setTextColor(Color.RED);
                feesViewHolder.textViewDueDate.setTextSize(16);
            }
        }
        feesViewHolder.textViewDueDate.setText(feesItem.getDueDate());
        feesViewHolder.textViewInstallmentName.setText(feesItem.getInstallmentName());

    }

    /**
     * Parses with the no-time pattern into a java.sql.Date. Null or malformed input is logged and
     * yields null.
     */
    public Date getDate(String inputDate) {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_WITHOUT_TIME);
        Date date = null;
        try {
            date = new Date(format.parse(inputDate).getTime());
        } catch (Exception e) {
            Log.d(TAG, "Error:" + e.getMessage());
        }
        return date;
    }

    @Override
    public int getItemCount() {
        return feesList.size();
    }

    // true when the due date is less than a week ahead or at most three days past
    private boolean isNearDueDate(Date date) {
        boolean nearDueDate = false;
        // Milliseconds in one day.
        long oneDay = 86400000;
        Date currentDate = new Date(System.currentTimeMillis());
        long diff = currentDate.getTime() - date.getTime();
        // The division truncates toward zero. A due date 6.5 days ahead gives -6 and counts, while
        // 7.5 days ahead gives -7 and does not. A due date 3.9 days past gives 3 and counts, while
        // 4 days past does not.
        int days = (int) (diff / oneDay);
        if (days > -7 && days <= 3) {
            nearDueDate = true;
        }
        return nearDueDate;
    }
}

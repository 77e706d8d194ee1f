package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a date range, start and end as "yyyy-MM-dd", neither after today. The tapped end
 * (start or end) is the one the picker edits. "确定" hands the range to the callback as
 * Array<String>(start, end) and closes without calling the dismiss listener, which callers use as
 * the cancel path; closing any other way calls it.
 */
class DateSelectDialog(activity: Activity) : BaseDialog(activity) {

    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
    private val tvStart: TextView
    private val tvEnd: TextView
    private val picker: DatePicker

    init {
        setContentView(R.layout.dialog_date_select)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        tvStart = findViewById(R.id.tv_start)
        tvEnd = findViewById(R.id.tv_end)
        picker = findViewById(R.id.datePicker)
        val today = Calendar.getInstance()
        picker.maxDate = today.timeInMillis
        tvEnd.text = format.format(today.time)
        today.set(Calendar.DAY_OF_MONTH, 1)
        tvStart.text = format.format(today.time)
        tvStart.setOnClickListener { edit(tvStart) }
        tvEnd.setOnClickListener { edit(tvEnd) }
        picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)) { _, year, month, day ->
            val date = Calendar.getInstance()
            date.set(year, month, day)
            (if (tvEnd.isSelected) tvEnd else tvStart).text = format.format(date.time)
        }
        edit(tvStart)
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_ok).setOnClickListener {
            val start = tvStart.text.toString()
            val end = tvEnd.text.toString()
            if (start > end) {
                Toast.makeText(context, "开始日期不能晚于结束日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            _callBackListener?.callBack(0, arrayOf(start, end))
            setOnDismissListener(null)
            dismiss()
        }
    }

    /** Selects the tapped end and puts its date into the picker. */
    private fun edit(view: TextView) {
        tvStart.isSelected = view == tvStart
        tvEnd.isSelected = view == tvEnd
        val date = Calendar.getInstance()
        format.parse(view.text.toString())?.let { date.time = it }
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
    }
}

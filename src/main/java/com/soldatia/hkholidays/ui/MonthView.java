/*
 * Builds a fixed 6-by-7 grid of inflated day cells for one month and fills the rows that month
 * needs with the solar day, lunar day, holiday or festival name and a custom note. The constructor
 * reads display preferences and stores the month and calendar view, then calls init. init inflates
 * all 42 cells into six weighted horizontal rows and hands off to drawMonthView. drawMonthView
 * asks the month for its week count and passes each cell in those rows to updateCellDayContent,
 * which runs the four draw helpers in turn and routes click and long-click to the calendar view.
 * The grid lines are this layout's background showing through one-pixel cell margins.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatia.hkholidays.Accessibility;
import com.soldatia.hkholidays.Preferences;
import com.soldatia.hkholidays.R;

import java.lang.reflect.Array;
import java.util.Calendar;

/**
 * 显示日历【月视图】的布局
 */
public final class MonthView extends LinearLayout {

    // 布局行数
    private static final int ROWS_IN_MONTH = 6;
    // 布局每行日期数
    private static final int DAYS_IN_WEEK = 7;
    // 包含的六行内容组件
    private View[][] arrCellDay = (View[][]) Array.newInstance(View.class, ROWS_IN_MONTH, DAYS_IN_WEEK);
    // 缓存行数为4的月的布局区域信息
    private final View[][] mMonthWithFourWeeks = (View[][]) Array.newInstance(View.class, 4, DAYS_IN_WEEK);
    // 缓存行数为5的月的布局区域信息
    private final View[][] mMonthWithFiveWeeks = (View[][]) Array.newInstance(View.class, 5, DAYS_IN_WEEK);
    // 缓存行数为6的月的布局区域信息
    private final View[][] mMonthWithSixWeeks = (View[][]) Array.newInstance(View.class, 6, DAYS_IN_WEEK);
    // 星期六是否为假日
    private int saturdayIsHoliday = 0;
    // 是否显示假日名称
    private boolean showHolidayName;
    // 是否显示节日名称
    private boolean showFestival;
    // 高对比度文本
    private Boolean highContrastText;
    // 用于分发日期的点击和长按事件
    private CalendarView mCalendarView;
    // 当前布局显示的月
    private Month mMonth;

    //初始化配置和事件
    public MonthView(Context context, Month month, CalendarView calendarView) {
        super(context);
        // 初始化设置
        showHolidayName = (Preferences.getConfigInt(getContext(), "SHOW_HOLIDAY_NAME") != 0);
        // These flags are read once per view, so a changed preference only shows in a MonthView
        // built afterwards; TOGGLE_VIEW and the font size, by contrast, are read again on every
        // cell draw.
        showFestival = (Preferences.getConfigInt(getContext(), "SHOW_FESTIVAL") != 0);
        highContrastText = Accessibility.highContrastText(getContext());
        // 赋值关键对象
        mMonth = month;
        // Both fields must be assigned before init(), because drawMonthView runs inside it and
        // reads mMonth at once, and the listeners it installs call through mCalendarView.
        mCalendarView = calendarView;
        // 执行初始化布局
        init();
    }

    // 画出一个空的日期单元格，将从配置中获取的字体大小设置好
    private View drawCellDay(int row, int column) {
        // Inflated with no parent, so the cell has no layout params yet; init supplies them when
        // it adds the cell to its row.
        View llDay = LayoutInflater.from(getContext()).inflate(R.layout.cell_day, null);
        // 获取配置中的默认字体大小
        int textSize = Preferences.getConfigInt(getContext(), "FONT_SIZES_SLIDER");
        // Any stored size below 10, such as 0, is replaced by 16 and written back, so later cells
        // read 16 directly.
        if (textSize < 10) {
            textSize = 16;//默认16
            Preferences.setConfigInt(getContext(), "FONT_SIZES_SLIDER", textSize);
        }
        // 根据配置字体大小设置各个文字组件的大小
        ((TextView) llDay.findViewById(R.id.tvDaySolar)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 10);
        ((TextView) llDay.findViewById(R.id.tvDayLunar)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        ((TextView) llDay.findViewById(R.id.tvDayEvent)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        ((TextView) llDay.findViewById(R.id.tvCustomEvent)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        return llDay;
    }

    // 画出自定义事件
    private void drawCustomText(View llDay, MonthDay monthDay) {
        TextView tvEvent = llDay.findViewById(R.id.tvCustomEvent); // 日期下面的文字框
        TextView tvDayEvent = llDay.findViewById(R.id.tvDayEvent);
        tvEvent.setText(monthDay.getCustomStr()); // 自定义事件文字设置
        // 判断是否开启高对比度文本
        if(highContrastText){
            tvEvent.setTextColor(getResources().getColor(android.R.color.black)); // 黑色
        }else{
            tvEvent.setTextColor(getResources().getColor(R.color.note_color));
        }
        // 检查显示模式
        int toggle_view = Preferences.getConfigInt(getContext(), "TOGGLE_VIEW");
        // Mode 2 is the compact mode: a non-empty note is shown as a green dot instead of its
        // text.
        if (toggle_view == 2) {
            // 显示简约绿点
            if (monthDay.getCustomStr().length() > 0) {
                tvEvent.setText("");
                DisplayMetrics dm = getResources().getDisplayMetrics();//获取手机分辨率信息
                // The dot's side is a third of one of seven screen-width columns, using integer
                // division: a 1080-pixel-wide screen gives 1080/7 = 154, then 154/3 = 51 pixels.
                int dayWidth = dm.widthPixels/DAYS_IN_WEEK/3;    //屏幕一共分 7 列，我们占一列的 1/3;
                Bitmap dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notedot_green);
                Bitmap dotScaleBitmap = Bitmap.createScaledBitmap(dotBitmap, dayWidth, dayWidth, true);
                BitmapDrawable noticeDrawable = new BitmapDrawable(getResources(), dotScaleBitmap);
                tvEvent.setPadding(0, 10, 0, 0);
                tvEvent.setCompoundDrawablesWithIntrinsicBounds(noticeDrawable, null, null, null);
            } else {
                // Removes any dot left from an earlier draw of this cell when it now has no note.
                tvEvent.setCompoundDrawables(null, null, null, null);
            }
            // setTextSize(float) uses sp units and overrides the configured size that drawCellDay
            // set.
            tvEvent.setTextSize(10);
            // 显示详细信息
        } else {
            // In other modes the note keeps its text and the size from drawCellDay.
            tvEvent.setVisibility(View.VISIBLE);
        }
    }

    // 画出事件
    private void drawEventText(View llDay, MonthDay monthDay) {
        TextView tvDayEvent = llDay.findViewById(R.id.tvDayEvent);
        tvDayEvent.setText(monthDay.getEventStr());
        // This is the red-day test shared with the solar and lunar helpers: holidays, Sundays, and
        // Saturdays not marked as workdays when SATURDAY_IS_HOLIDAY is 1. Non-matching days keep
        // the inflated colour.
        if (monthDay.isHoliday() || monthDay.isSunday() || ((saturdayIsHoliday == 1) && (monthDay.isSaturdayExceptWorkday()))) {
            tvDayEvent.setTextColor(getResources().getColor(R.color.day_holiday));
        }
        // 设置事件活动的可见度，是否要隐藏
        if (tvDayEvent.getText().length() == 0) {
            tvDayEvent.setVisibility(View.GONE);
        } else if (
                (monthDay.isHoliday() && showHolidayName)
                        || (!monthDay.isHoliday() && showFestival)
        ) {
            int toggle_view = Preferences.getConfigInt(getContext(), "TOGGLE_VIEW");
            // Mode 1 hides festival names and keeps holiday and Sunday names, so a festival
            // falling on a Sunday still shows.
            if (toggle_view == 1 && !monthDay.isHoliday() && !monthDay.isSunday()) {
                tvDayEvent.setVisibility(View.GONE);
            } else {
                tvDayEvent.setVisibility(View.VISIBLE);
            }
        } else {
            tvDayEvent.setVisibility(View.GONE);
        }
        // 最大行数控制
        if (monthDay.getCustomStr().length() == 0) {
            tvDayEvent.setMaxLines(Integer.MAX_VALUE);
        } else {
            tvDayEvent.setMaxLines(1);
        }
    }

    // 画农历是多少号
    private void drawLunarText(View llDay, MonthDay monthDay) {
        TextView tvDayLunar = llDay.findViewById(R.id.tvDayLunar);
        tvDayLunar.setText(monthDay.getLunarDay());
        // 简约模式下隐藏农历，否则设置假日的农历样式
        int toggle_view = Preferences.getConfigInt(getContext(), "TOGGLE_VIEW");
        // Mode 1 drops the lunar line entirely.
        if (toggle_view == 1) {
            tvDayLunar.setVisibility(View.GONE);
        } else {
            if (monthDay.isHoliday() || monthDay.isSunday()
                    || ((saturdayIsHoliday == 1) && (monthDay.isSaturdayExceptWorkday()))) {
                // 判断是否开启高对比度文本
                if(highContrastText) {
                    // Replacing the params with wrap-content and a -2 px top margin pulls the
                    // lunar text up under the solar circle drawn in high-contrast mode.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    lp.setMargins(0, -2,  0, 0);
                    tvDayLunar.setLayoutParams(lp);
                    tvDayLunar.setTextColor(getResources().getColor(android.R.color.black)); // 黑色
                } else {
                    tvDayLunar.setTextColor(getResources().getColor(R.color.day_holiday));
                }
            }
        }
    }

    // 画出月阴历视图
    private void drawMonthView() {
        // With no month, every cell stays as drawCellDay inflated it.
        if (mMonth == null) return; // 如果月是空，直接跳过
        // The count is 4 to 6, and rows past it are left untouched.
        int rows = mMonth.getWeeksInMonth(); // 这月有几个星期，就是有几行
        getMonthRegion(); // 获取这个月单元格区域信息（4-6行*7列）
        for (int i = 0; i < rows; i++) { //按照行遍历
            for (int j = 0; j < DAYS_IN_WEEK; j++) { //按照列遍历
                // The row and column index into arrCellDay match those updateCellDayContent passes
                // to mMonth.getMonthDay.
                updateCellDayContent(arrCellDay[i][j], i, j); // 每个单元格都画
            }
        }
    }

    // 画出横向表格线
    private View tableLineHorizontal(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.line_horizontal, null);
        // The line is 1 pixel thick and spans the parent's full width; the vertical variant below
        // mirrors this.
        view.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1 ) );
        return view;
    }

    // 画出纵向表格线
    private View tableLineVertical(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.line_vertical, null);
        view.setLayoutParams( new ViewGroup.LayoutParams( 1, ViewGroup.LayoutParams.MATCH_PARENT) );
        return view;
    }

    // 画出阳历数字几号
    private void drawSolarText(View llDay, MonthDay monthDay) {
        TextView tvDaySolar = llDay.findViewById(R.id.tvDaySolar);
        tvDaySolar.setText(monthDay.getSolarDay());
        if (monthDay.isHoliday() || monthDay.isSunday() || ((saturdayIsHoliday == 1) && (monthDay.isSaturdayExceptWorkday()))) {
            tvDaySolar.setTextColor(getResources().getColor(R.color.day_holiday));
            // 判断是否开启高对比度文本
            if(highContrastText){
                // 圆形背景的尺寸：24dp
                int circleSize = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24, getContext().getResources().getDisplayMetrics()
                );
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        circleSize
                );
                lp.setMargins(0, 4, 0, 0);
                tvDaySolar.setMinimumWidth(circleSize);
                tvDaySolar.setPadding(2, 2, 2, 2);
                tvDaySolar.setLayoutParams(lp);
                tvDaySolar.setGravity(Gravity.CENTER);
                tvDaySolar.setTextSize(18);
                tvDaySolar.setTextColor(getResources().getColor(android.R.color.white)); // 白色
                // The red circle drawable sits behind white 18 sp text in place of the red text
                // colour.
                tvDaySolar.setBackground(getResources().getDrawable(R.drawable.circle_red));
            } else {
                tvDaySolar.setTextColor(getResources().getColor(R.color.day_holiday));
            }
        }
    }

    // 获取视图月区域，具体解析如下：
    //  1、若这个月都只有4行，就用4行*7列的数组来管理这个月的界面
    //  2、若这个月都只有5行，就用5行*7列的数组来管理这个月的界面
    //  3、若这个月都只有6行，就用6行*7列的数组来管理这个月的界面
    private View[][] getMonthRegion() {
        // Any week count other than 4 or 5 selects the six-row array.
        int rows = mMonth.getWeeksInMonth();
        View[][] rowColumnStatic;
        if (rows == 4) {
            rowColumnStatic = mMonthWithFourWeeks;
        } else if (rows == 5) {
            rowColumnStatic = mMonthWithFiveWeeks;
        } else { // 6
            rowColumnStatic = mMonthWithSixWeeks;
        }
        return rowColumnStatic;
    }

    // 初始化布局
    private void init() {
        // 初始化星期六是假日的开关
        try { saturdayIsHoliday = Preferences.getConfigInt(getContext(), "SATURDAY_IS_HOLIDAY"); }
        catch (Exception ex) { saturdayIsHoliday = 0; }
        // 设置MonthView本身的背景颜色（即表格线颜色）
        setBackgroundResource(R.color.table_line);
        // 设置线性布局参数，宽高填满父布局，权重为1
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        // Weight 1 with MATCH_PARENT lets this view share space in a LinearLayout parent. The same
        // params on each row give the six rows equal heights.
        setLayoutParams(rowParams); // 把布局参数设置给MonthView
        setOrientation(VERTICAL); // 设置MonthView下面的子View是垂直方向排列（六排纵视图）
        // 在MonthView里面建6*7=42个子视图
        for (int row = 0; row < ROWS_IN_MONTH; row++) { // 画月阴历视图的行数    不是每月都有六行
            LinearLayout linearLayout = new LinearLayout(getContext()); // 先创建一个横向布局
            linearLayout.setLayoutParams(rowParams); // 并且设置横向布局的参数
            linearLayout.setOrientation(HORIZONTAL); // 横向布局里面的子View是水平方向排列
            // Each cell also gets weight 1, so the seven columns share the row width equally.
            for(int column = 0; column < DAYS_IN_WEEK; column++) { // 画月阴历视图的列数是7
                View cell = drawCellDay(row, column); // 画出一个空的日期单元格
                // 设置每个单元格的布局参数
                LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1
                );
                // Margins are in pixels. The cell at row 0, column 6 gets (0, 0, 0, 1), leaving
                // only a line below it, and the cell at row 5, column 6 gets none.
                int marginRight = 1; // 分割线默认是1像素
                if(column == 6) { // 最后一列右侧不需要表格线
                    marginRight = 0;
                }
                int marginBottom = 1;
                if(row == 5) { // 第6行下不需要表格线
                    marginBottom = 0;
                }
                cellParams.setMargins(0, 0, marginRight, marginBottom); // 用边距留出表格线
                linearLayout.addView(cell, cellParams); // 将单元格加入横向布局
                // All 42 cells are stored, even for months with fewer weeks; rows the month does
                // not use keep blank cells.
                arrCellDay[row][column] = cell; // 把这个单元格加入到日历数组
            }
            // 将这一行添加到MonthView内
            addView(linearLayout);
        }
        // 参数设置完毕后，再真正绘制日历
        drawMonthView();
    }

    public View[][] getArrCellDay() {
        // Returns the field itself, so callers see and can change the same cells this view
        // updates.
        return arrCellDay;
    }

    // 获取当前视图显示的月
    public Month getMonth() {
        return mMonth;
    }

    // 设置点击选择的日期
    public void setSelectedDay(int cellId) {
        // Only schedules a redraw; cellId is not read and no selection is stored here.
        invalidate();
    }

    // 更新特定的单元格内容
    public void updateCellDayContent(View llDay, int row, int column) {
        // 获取这个日期的详细数据
        final MonthDay monthDay = mMonth.getMonthDay(row, column);
        // If the month has no day for this position, the cell is left as it is.
        if (monthDay == null) return;
        // The context is set before the draw helpers run, since they read text from this day.
        monthDay.setContext(llDay.getContext());
        int month = mMonth.getMonth();
        // Days spilling in from a neighbouring month return here, so their cells get no text,
        // background or listeners from this call.
        if (monthDay.getCalendar().get(Calendar.MONTH) != month) return;

        // 更新单元格背景色
        if (monthDay.isToday()) {
            // Today's cell gets a flat colour; every other in-month day gets the gradient
            // drawable, which also resets a cell that was today on an earlier draw.
            llDay.setBackgroundResource(R.color.bg_cell_today);
        } else {
            llDay.setBackgroundResource(R.drawable.bg_date_gradient);
        }

        // 阳历
        drawSolarText(llDay, monthDay);

        //农历
        drawLunarText(llDay, monthDay);

        // 事件
        drawEventText(llDay, monthDay);

        // 自定义事件
        drawCustomText(llDay, monthDay);

        // 控制天数的点击事件
        llDay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // monthDay is captured as final, so each cell reports its own day to the calendar
                // view.
                mCalendarView.dispatchDateClickListener(monthDay);
            }
        });
        // 控制长按事件
        llDay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mCalendarView.dispatchDateLongClickListener(monthDay);
                // Consumed, so lifting the finger does not also run the click listener.
                return true;
            }
        });
    }
}

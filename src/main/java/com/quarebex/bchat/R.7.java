package com.quarebex.bchat;

public final class R {

	public static final class styleable {

		public static final int[] CircleImageView = { 2130771991, 2130771992, 2130771993 };
		// 圆环的宽度
		public static final int CircleImageView_border_width = 0;
		// 圆环的颜色
		public static final int CircleImageView_border_color = 1;
		// 控制边框颜色是否覆盖图片
		public static final int CircleImageView_border_overlay = 2;

		/**
		 * 时钟控件属性
		 */
		public static final int[] Clock = { 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
				2130771985 };
		/** 时钟表外层背影的属性index */
		public static final int Clock_hand_dial = 0;
		/** 时针背影的属性index */
		public static final int Clock_hand_hour = 1;
		/** 分针背影的属性index */
		public static final int Clock_hand_minute = 2;
		/** 秒针的属性index */
		public static final int Clock_hand_second = 3;
		/** 面板的属性index */
		public static final int Clock_scrollBarPanel = 4;
		/** 滑入的属性index */
		public static final int Clock_scrollBarPanelInAnimation = 5;
		/** 滑出的属性index */
		public static final int Clock_scrollBarPanelOutAnimation = 6;

		/** 表情 */
		public static final int[] Emojicon = { 2130771994, 2130771995, 2130771996, 2130771997 };
		public static final int Emojicon_emojiconSize = 0;
		public static final int Emojicon_emojiconTextStart = 1;
		public static final int Emojicon_emojiconTextLength = 2;
		public static final int Emojicon_emojiconUseSystemDefault = 3;

		/** 可折叠的文本框 */
		public static final int[] ExpandableTextView = { 2130771986, 2130771987, 2130771988, 2130771989, 2130771990 };
		/** 默认折叠前显示的视图包含的行数 */
		public static final int ExpandableTextView_maxCollapsedLines = 0;
		/** 折叠动画的持续时间 */
		public static final int ExpandableTextView_animDuration = 1;
		/** 折叠动画开始时的透明度 */
		public static final int ExpandableTextView_animAlphaStart = 2;
		/** 指示展开操作的可绘制/可選择图标 */
		public static final int ExpandableTextView_expandDrawable = 3;
		/** 指示折叠操作的可绘制/可選择图标 */
		public static final int ExpandableTextView_collapseDrawable = 4;

		/** 圆形进度条 */
		public static final int[] RoundProgressBar = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975,
				2130771976, 2130771977, 2130771978 };
		/** 进度条背景颜色 */
		public static final int RoundProgressBar_roundColor = 0;
		/** 进度条颜色 */
		public static final int RoundProgressBar_roundProgressColor = 1;
		/** 进度条的宽 */
		public static final int RoundProgressBar_roundWidth = 2;
		/** 进度百分比的文字颜色 */
		public static final int RoundProgressBar_textColor = 3;
		/** 进度百分比的文字大小 */
		public static final int RoundProgressBar_textSize = 4;
		/** 进度条最大值 */
		public static final int RoundProgressBar_max = 5;
		/** 是否显示中间的进度百分比 */
		public static final int RoundProgressBar_textIsDisplayable = 6;
		/** 进度条的风格，实心或者空心 */
		public static final int RoundProgressBar_style = 7;

		/** 进度条 */
		public static final int[] NumberCircleProgressBar = { 2130772017, 2130772018, 2130772019, 2130772020,
				2130772021, 2130772022, 2130772023, 2130772024, 2130772025 };
		/** 当前进度 */
		public static final int NumberCircleProgressBar_progress = 0;
		/** 最大进度 */
		public static final int NumberCircleProgressBar_max_progress = 1;
		/** 未达到进度颜色 */
		public static final int NumberCircleProgressBar_progress_unreached_color = 2;
		/** 达到进度颜色 */
		public static final int NumberCircleProgressBar_progress_reached_color = 3;
		/** 进度百分比的文字大小 */
		public static final int NumberCircleProgressBar_progress_text_size = 4;
		/** 中间进度百分比的字符串的颜色 */
		public static final int NumberCircleProgressBar_progress_text_color = 5;
		/** 圆半径 */
		public static final int NumberCircleProgressBar_progress_circle_radius = 6;
		/** 是否显示进度文字 */
		public static final int NumberCircleProgressBar_progress_text_visibility = 7;
		/** 进度模式 */
		public static final int NumberCircleProgressBar_progress_fill_mode = 8;

		/** 下拉刷新 */
		public static final int[] PullToRefresh = { 2130771998, 2130771999, 2130772000, 2130772001, 2130772002,
				2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010,
				2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016 };
		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
		public static final int PullToRefresh_ptrHeaderBackground = 1;
		public static final int PullToRefresh_ptrHeaderTextColor = 2;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
		public static final int PullToRefresh_ptrMode = 4;
		public static final int PullToRefresh_ptrShowIndicator = 5;
		public static final int PullToRefresh_ptrDrawable = 6;
		public static final int PullToRefresh_ptrDrawableStart = 7;
		public static final int PullToRefresh_ptrDrawableEnd = 8;
		public static final int PullToRefresh_ptrOverScroll = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
		public static final int PullToRefresh_ptrAnimationStyle = 12;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrAdapterViewBackground = 16;
		public static final int PullToRefresh_ptrDrawableTop = 17;
		public static final int PullToRefresh_ptrDrawableBottom = 18;

		/** 侧滑菜单 */
		public static final int[] SlidingMenu = { 2130771968 };
		public static final int SlidingMenu_rightPadding = 0;

		/** 开关按钮 */
		public static final int[] SwitchButton = { 2130771969, 2130771970 };
		public static final int SwitchButton_bmWidth = 0;
		public static final int SwitchButton_bmHeight = 1;

		public static final int[] Themes = { 2130772026 };
		public static final int Themes_numberProgressBarStyle = 0;

		public static final int[] ToggleButton = { 2130772027, 2130772028, 2130772029, 2130772030, 2130772031,
				2130772032 };
		public static final int ToggleButton_borderWidth = 0;
		public static final int ToggleButton_offBorderColor = 1;
		public static final int ToggleButton_offColor = 2;
		public static final int ToggleButton_onColor = 3;
		public static final int ToggleButton_spotColor = 4;
		public static final int ToggleButton_animate = 5;

	}

	public static final class xml {
		public static final int mimetypes = 2131034112;
	}

}

package calvizo.core;

public final class R {
	public static final class attr {

		//EllipsizingTextView
		/**
		 * squeezeSpaceの属性Key
		 */
		public static int squeezeSpace = 0x7f010004;

		//ExtendableImageView
		/**
		 * 拡大縮小速度の属性Key
		 */
		public static int interval = 0x7f010000;

		/**
		 * 最小拡大率の属性Key
		 */
		public static int minScaleRatio = 0x7f010002;

		/**
		 * 縮小率の属性Key
		 */
		public static int decreaseRatio = 0x7f010001;

		/**
		 * 最大拡大率の属性Key
		 */
		public static int maxScaleRatio = 0x7f010003;

		//SearchIndexListView
		/**
		 * インデックスリストの文字サイズ
		 */
		public static int indexTextFontSize = 0x7f010005;

		/**
		 * インデックスリストの文字色
		 */
		public static int indexTextColor = 0x7f010006;

		/**
		 * インデックスリストをタッチした時の選択色
		 */
		public static int selectedIndexTextColor = 0x7f010007;

		//SlideButton
		/**
		 * textを背景の上に描画するかどうか
		 */
		public static int drawTextOnTop = 0x7f01000c;

		/**
		 * 無効の時のoff状態背景
		 */
		public static int disabledOffBackgroundResId = 0x7f010008;

		/**
		 * 無効の時のon状態背景
		 */
		public static int disabledOnBackgroundResId = 0x7f010009;

		/**
		 * 無効の時のスライドボタン
		 */
		public static int disabledSliderResId = 0x7f01000a;

		/**
		 * タッチ移動時のスライドボタン
		 */
		public static int draggedSliderResId = 0x7f01000b;

		/**
		 * スライドボタンのサイズ
		 */
		public static int sliderWidth = 0x7f010015;

		/**
		 * off状態の背景
		 */
		public static int offBackgroundResId = 0x7f01000d;

		/**
		 * off状態に表示するtext
		 */
		public static int offText = 0x7f01000e;

		/**
		 * off状態のtext  color
		 */
		public static int offTextColor = 0x7f01000f;

		/**
		 * on状態の背景
		 */
		public static int onBackgroundResId = 0x7f010010;

		/**
		 * on状態に表示するtext
		 */
		public static int onText = 0x7f010011;

		/**
		 * on状態のtext  color
		 */
		public static int onTextColor = 0x7f010012;

		/**
		 * チェック時のtext  color
		 */
		public static int onCheckedTextColor = 0x7f010013;

		/**
		 * スライドボタン
		 */
		public static int sliderResId = 0x7f010014;

		/**
		 * on,off状態のtext文字サイズ
		 */
		public static int textSize = 0x7f010016;

		/**
		 * タッチモード
		 */
		public static int touchMode = 0x7f010017;

		//ShadowImageView
		/**
		 * 影の太さ
		 */
		public static int shadowWidth = 0x7f010018;

		/**
		 * 影の色
		 */
		public static int shadowColor = 0x7f010019;

		/**
		 * 影の半径
		 */
		public static int shadowRadius = 0x7f01001a;

		/**
		 * X方向の距離
		 */
		public static int shadowDx = 0x7f01001b;

		/**
		 * Y方向の距離
		 */
		public static int shadowDy = 0x7f01001c;

		//StrikableTextView
		/**
		 * 消す線の色
		 */
		public static int lineColor = 0x7f01001d;

		/**
		 * 消す線の太さ
		 */
		public static int strokeWidth = 0x7f01001e;

		/**
		 * 消す線の種類
		 */
		public static int strikeLine = 0x7f01001f;

		//WebImageView
		/**
		 * 拡張可能
		 */
		public static int extendable = 0x7f010020;

		/**
		 * 圧縮方式
		 */
		public static int compressFormat = 0x7f010021;

		/**
		 * 画質
		 */
		public static int quality = 0x7f010022;

		/**
		 * ローディング画像
		 */
		public static int progressResId = 0x7f010023;

		/**
		 * プログレスViewの状態
		 */
		public static int progressVisibility = 0x7f010024;

		/**
		 * 優先Configを使用するかどうか
		 */
		public static int usePreferredConfig = 0x7f010025;

		/**
		 * ShadowImageViewを有効にする
		 */
		public static int hasShadowImage = 0x7f010026;

		/**
		 * 画像の最大幅
		 */
		public static int maxImageWidth = 0x7f010027;

	}

	public static final class string {
		/**
		 * もうOpenできるApplicationがない場合
		 */
		public static int no_applications = 0x7f030000;

		/**
		 * 使いたいビューアー
		 */
		public static int which_application = 0x7f030001;
	}

	public static final class id {
		/** 背景 */
		public static int background = 0x7f020000;

		/** スライダー */
		public static int slider = 0x7f020001;

		/** トグル */
		public static int toggle = 0x7f020002;

		/** jpeg圧縮 */
		public static int jpeg = 0x7f020003;

		/** png圧縮 */
		public static int png = 0x7f020004;

		/** 可視 */
		public static int visible = 0x7f020005;

		/** 不可視 */
		public static int invisible = 0x7f020006;

		/** 不可視＆レイアウトサイズ考慮なし */
		public static int gone = 0x7f020007;

	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a EllipsizingTextView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #EllipsizingTextView_squeezeSpace calvizo.core:squeezeSpace}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #EllipsizingTextView_squeezeSpace
		 */
		public static final int[] EllipsizingTextView = { 0x7f010004 };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#EllipsizingTextView_squeezeSpace
		 */
		public static final int EllipsizingTextView_squeezeSpace = 0;

		/**
		 * Attributes that can be used with a ExtendableImageView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #ExtendableImageView_decreaseRatio calvizo.core:decreaseRatio}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ExtendableImageView_interval calvizo.core:interval}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ExtendableImageView_maxScaleRatio calvizo.core:maxScaleRatio}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ExtendableImageView_minScaleRatio calvizo.core:minScaleRatio}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #ExtendableImageView_decreaseRatio
		 * @see #ExtendableImageView_interval
		 * @see #ExtendableImageView_maxScaleRatio
		 * @see #ExtendableImageView_minScaleRatio
		 */
		public static final int[] ExtendableImageView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ExtendableImageView_decreaseRatio
		 */
		public static final int ExtendableImageView_decreaseRatio = 1;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ExtendableImageView_interval
		 */
		public static final int ExtendableImageView_interval = 0;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ExtendableImageView_maxScaleRatio
		 */
		public static final int ExtendableImageView_maxScaleRatio = 3;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ExtendableImageView_minScaleRatio
		 */
		public static final int ExtendableImageView_minScaleRatio = 2;

		/**
		 * Attributes that can be used with a SearchIndexListView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #SearchIndexListView_indexTextColor calvizo.core:indexTextColor}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SearchIndexListView_indexTextFontSize calvizo.core:indexTextFontSize}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SearchIndexListView_selectedIndexTextColor calvizo.core:selectedIndexTextColor}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #SearchIndexListView_indexTextColor
		 * @see #SearchIndexListView_indexTextFontSize
		 * @see #SearchIndexListView_selectedIndexTextColor
		 */
		public static final int[] SearchIndexListView = { 0x7f010005, 0x7f010006, 0x7f010007 };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SearchIndexListView_indexTextColor
		 */
		public static final int SearchIndexListView_indexTextColor = 1;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SearchIndexListView_indexTextFontSize
		 */
		public static final int SearchIndexListView_indexTextFontSize = 0;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SearchIndexListView_selectedIndexTextColor
		 */
		public static final int SearchIndexListView_selectedIndexTextColor = 2;

		/**
		 * Attributes that can be used with a ShadowImageView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #ShadowImageView_shadowColor calvizo.core:shadowColor}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ShadowImageView_shadowDx calvizo.core:shadowDx}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ShadowImageView_shadowDy calvizo.core:shadowDy}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ShadowImageView_shadowRadius calvizo.core:shadowRadius}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #ShadowImageView_shadowWidth calvizo.core:shadowWidth}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #ShadowImageView_shadowColor
		 * @see #ShadowImageView_shadowDx
		 * @see #ShadowImageView_shadowDy
		 * @see #ShadowImageView_shadowRadius
		 * @see #ShadowImageView_shadowWidth
		 */
		public static final int[] ShadowImageView = { 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ShadowImageView_shadowColor
		 */
		public static final int ShadowImageView_shadowColor = 1;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ShadowImageView_shadowDx
		 */
		public static final int ShadowImageView_shadowDx = 3;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ShadowImageView_shadowDy
		 */
		public static final int ShadowImageView_shadowDy = 4;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ShadowImageView_shadowRadius
		 */
		public static final int ShadowImageView_shadowRadius = 2;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#ShadowImageView_shadowWidth
		 */
		public static final int ShadowImageView_shadowWidth = 0;

		/**
		 * Attributes that can be used with a SlideButton.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #SlideButton_disabledOffBackgroundResId calvizo.core:disabledOffBackgroundResId}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_disabledOnBackgroundResId calvizo.core:disabledOnBackgroundResId}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_disabledSliderResId calvizo.core:disabledSliderResId}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_draggedSliderResId calvizo.core:draggedSliderResId}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_drawTextOnTop calvizo.core:drawTextOnTop}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_offBackgroundResId calvizo.core:offBackgroundResId}</td>
		 * <td>Drawable that will be used as the background of the off state.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_offText calvizo.core:offText}</td>
		 * <td>Text that will be used by the view when it is Off.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_offTextColor calvizo.core:offTextColor}</td>
		 * <td>Color of the text rendered with {@link #SlideButton_offText calvizo.core:offText}.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_onBackgroundResId calvizo.core:onBackgroundResId}</td>
		 * <td>Drawable that will be used as the background of the slidebutton when On.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_onCheckedTextColor calvizo.core:onCheckedTextColor}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_onText calvizo.core:onText}</td>
		 * <td>Text that will be used when it is On.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_onTextColor calvizo.core:onTextColor}</td>
		 * <td>Color of the text rendered with {@link #SlideButton_onText calvizo.core:onText}.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_sliderResId calvizo.core:sliderResId}</td>
		 * <td>Drawable that will be used as the sliding piece of the slidebutton.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_sliderWidth calvizo.core:sliderWidth}</td>
		 * <td>Width of the sliding piece of the slidebutton.</td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_textSize calvizo.core:textSize}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #SlideButton_touchMode calvizo.core:touchMode}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #SlideButton_disabledOffBackgroundResId
		 * @see #SlideButton_disabledOnBackgroundResId
		 * @see #SlideButton_disabledSliderResId
		 * @see #SlideButton_draggedSliderResId
		 * @see #SlideButton_drawTextOnTop
		 * @see #SlideButton_offBackgroundResId
		 * @see #SlideButton_offText
		 * @see #SlideButton_offTextColor
		 * @see #SlideButton_onBackgroundResId
		 * @see #SlideButton_onCheckedTextColor
		 * @see #SlideButton_onText
		 * @see #SlideButton_onTextColor
		 * @see #SlideButton_sliderResId
		 * @see #SlideButton_sliderWidth
		 * @see #SlideButton_textSize
		 * @see #SlideButton_touchMode
		 */
		public static final int[] SlideButton = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
				0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
				0x7f010015, 0x7f010016, 0x7f010017 };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_disabledOffBackgroundResId
		 */
		public static final int SlideButton_disabledOffBackgroundResId = 0;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_disabledOnBackgroundResId
		 */
		public static final int SlideButton_disabledOnBackgroundResId = 1;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_disabledSliderResId
		 */
		public static final int SlideButton_disabledSliderResId = 2;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_draggedSliderResId
		 */
		public static final int SlideButton_draggedSliderResId = 3;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_drawTextOnTop
		 */
		public static final int SlideButton_drawTextOnTop = 4;

		/**
		 * Drawable that will be used as the background of the off state.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_offBackgroundResId
		 */
		public static final int SlideButton_offBackgroundResId = 5;

		/**
		 * Text that will be used by the view when it is Off.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_offText
		 */
		public static final int SlideButton_offText = 6;

		/**
		 * Color of the text rendered with {@link #SlideButton_offText}.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_offTextColor
		 */
		public static final int SlideButton_offTextColor = 7;

		/**
		 * Drawable that will be used as the background of the slidebutton when On.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_onBackgroundResId
		 */
		public static final int SlideButton_onBackgroundResId = 8;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_onCheckedTextColor
		 */
		public static final int SlideButton_onCheckedTextColor = 11;

		/**
		 * Text that will be used when it is On.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_onText
		 */
		public static final int SlideButton_onText = 9;

		/**
		 * Color of the text rendered with {@link #SlideButton_onText}.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_onTextColor
		 */
		public static final int SlideButton_onTextColor = 10;

		/**
		 * Drawable that will be used as the sliding piece of the slidebutton.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_sliderResId
		 */
		public static final int SlideButton_sliderResId = 12;

		/**
		 * Width of the sliding piece of the slidebutton.
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_sliderWidth
		 */
		public static final int SlideButton_sliderWidth = 13;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_textSize
		 */
		public static final int SlideButton_textSize = 14;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#SlideButton_touchMode
		 */
		public static final int SlideButton_touchMode = 15;

		/**
		 * Attributes that can be used with a StrikableTextView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #StrikableTextView_lineColor calvizo.core:lineColor}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #StrikableTextView_strikeLine calvizo.core:strikeLine}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #StrikableTextView_strokeWidth calvizo.core:strokeWidth}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #StrikableTextView_lineColor
		 * @see #StrikableTextView_strikeLine
		 * @see #StrikableTextView_strokeWidth
		 */
		public static final int[] StrikableTextView = { 0x7f01001d, 0x7f01001e, 0x7f01001f };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#StrikableTextView_lineColor
		 */
		public static final int StrikableTextView_lineColor = 0;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#StrikableTextView_strikeLine
		 */
		public static final int StrikableTextView_strikeLine = 2;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#StrikableTextView_strokeWidth
		 */
		public static final int StrikableTextView_strokeWidth = 1;

		/**
		 * Attributes that can be used with a WebImageView.
		 * <p>
		 * </p>
		 * Includes the following attribute:
		 * <p>
		 * </p>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <thead>
		 * <tr>
		 * <th>Attribute</th>
		 * <th>Description</th>
		 * </tr>
		 * </thead>
		 * <tbody>
		 * <tr>
		 * <td>{@link #WebImageView_compressFormat calvizo.core:compressFormat}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_extendable calvizo.core:extendable}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_hasShadowImage calvizo.core:hasShadowImage}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_maxImageWidth calvizo.core:maxImageWidth}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_progressResId calvizo.core:progressResId}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_progressVisibility calvizo.core:progressVisibility}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_quality calvizo.core:quality}</td>
		 * <td></td>
		 * </tr>
		 * <tr>
		 * <td>{@link #WebImageView_usePreferredConfig calvizo.core:usePreferredConfig}</td>
		 * <td></td>
		 * </tr>
		 * </tbody>
		 * </table>
		 *
		 * @see #WebImageView_compressFormat
		 * @see #WebImageView_extendable
		 * @see #WebImageView_hasShadowImage
		 * @see #WebImageView_maxImageWidth
		 * @see #WebImageView_progressResId
		 * @see #WebImageView_progressVisibility
		 * @see #WebImageView_quality
		 * @see #WebImageView_usePreferredConfig
		 */
		public static final int[] WebImageView = { 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
				0x7f010025, 0x7f010026, 0x7f010027 };

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_compressFormat
		 */
		public static final int WebImageView_compressFormat = 1;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_extendable
		 */
		public static final int WebImageView_extendable = 0;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_hasShadowImage
		 */
		public static final int WebImageView_hasShadowImage = 6;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_maxImageWidth
		 */
		public static final int WebImageView_maxImageWidth = 7;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_progressResId
		 */
		public static final int WebImageView_progressResId = 3;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_progressVisibility
		 */
		public static final int WebImageView_progressVisibility = 4;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_quality
		 */
		public static final int WebImageView_quality = 2;

		/**
		 * <p>
		 * </p>
		 *
		 * @attr ref calvizo.core.R.styleable#WebImageView_usePreferredConfig
		 */
		public static final int WebImageView_usePreferredConfig = 5;
	}
}

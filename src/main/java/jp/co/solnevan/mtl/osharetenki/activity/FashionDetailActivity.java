/*
 * Shows one recommended outfit from a timeline fashion entry in two states: with no item selected
 * it shows the outfit comment on a cream background above a grid of its items, and with an item
 * selected it shows that item's image, brand, price and expandable description on white, with the
 * remaining items below. onCreate reads the outfit and an optional preselected item from the
 * launch intent, and the first onResume builds the views once, using a null mParent as its marker.
 * Picking another item pushes the current item's index onto a stack and reruns the same change*
 * refresh methods; back or home pops that stack before leaving the screen. A hidden copy of the
 * description is measured after layout to size the collapsed text and decide whether the expand
 * button shows.
 */
package jp.co.solnevan.mtl.osharetenki.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Stack;

import jp.co.solnevan.mtl.osharetenki.Exclusive;
import jp.co.solnevan.mtl.osharetenki.R;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionDto;
import jp.co.solnevan.mtl.osharetenki.dto.api.response.ApiResponseTimeLineDataContentsFashionItemsDto;
import jp.co.solnevan.mtl.osharetenki.lib.FirebaseAnalyticsAccessor;
import jp.co.solnevan.mtl.osharetenki.util.GlideWrapper;
import jp.co.solnevan.mtl.osharetenki.util.StringUtilEx;
import jp.co.solnevan.mtl.osharetenki.util.VerticalSpreadAnimation;

import calvizo.core.view.EllipsizingTextView;

/**
 * おすすめコーデ詳細画面
 */
public class FashionDetailActivity extends RecruitWeatherBaseActivity {
    /** ログ用タグ. */
    public static final String TAG = "FashionDetailActivity";

    /** 起動時に選択状態だったかどうか */
    private boolean hasSelectedOnCreate;

    /** 色 */
    private int white;
    private int cream;
    private int red;
    private int blue;

    /** 詳細のfashionコンテンツのDTO */
    private ApiResponseTimeLineDataContentsFashionDto fashionDto;

    /** アニメーション速度/ミリ秒 */
    private int animationSpeed;

    /** スクロールView */
    private ScrollView mScroll;
    /** root要素 */
    private View rootView;

    /** ヘッダー部分 */
    private LinearLayout header;
    /**
     * Receives the outfit comment in changeHeader while nothing is selected; its text is left as
     * it was if the comment is null.
     */
    private TextView headerLabel;

    /** コメントの初期行数 */
    private int commentInitLineCount;
    /** コメントの行数 */
    private int descriptionLineCount;
    /** コメントの一行の高さ */
    private int descriptionLineHeight;
    /** 開閉ボタンの高さ */
    private int openDescButtonHeight;

    /** 開閉ボタン */
    private LinearLayout openDescButton;

    /** 同期用ロックオブジェクト */
    private static final Object syncRefreshSelected = new Object();
    /** アニメーション用 */
    private VerticalSpreadAnimation scaleDescAnimation;
    /**
     * Shrinks the expand button from openDescButtonHeight to zero while scaleDescAnimation grows
     * the description; both are rebuilt on every tap of the button.
     */
    private VerticalSpreadAnimation scaleButtonAnimation;

    /** アニメーションが実行中かどうか */
    private boolean isAnimationRunning = false;

    /** 選択されたアイテムのパネル */
    private LinearLayout paneSelectedFashion;
    /** セールマーク画像 */
    private ImageView selectedSale;
    /** アイテム画像 */
    private ImageView selectedImage;
    /** ブランド名 */
    private EllipsizingTextView selectedBrand;
    /** アイテム名 */
    private EllipsizingTextView selectedName;
    /** 値段関連 */
    private TextView basePrice;
    /**
     * The price view shows the sale price in red when a discount applies, otherwise the regular
     * price in blue; inTax takes the same colour.
     */
    private TextView price;
    private TextView inTax;
    private TextView discountRate;
    /** 商品へジャンプするボタン */
    private ImageButton shopButton;
    /** アイテム詳細説明関連 */
    private RelativeLayout selectedDescriptionLayout;
    private EllipsizingTextView selectedDescription;
    /**
     * Invisible twin of selectedDescription that always holds the full text; its layout is read
     * for line height and line count because the visible view is capped at commentInitLineCount
     * lines.
     */
    private EllipsizingTextView selectedDescriptionTemp;

    /** その他のアイテムパネル */
    private LinearLayout paneOthersFashion;
    /** その他のアイテムラベル */
    private TextView othersListLabel;
    /** その他のアイテムリスト */
    private ArrayList<LinearLayout> othersListLines;
    /**
     * Seven item slots, filled in order by updateOthersList; slot i sits in row i / 2 of
     * othersListLines.
     */
    private ArrayList<FrameLayout> othersListItems;

    /** 選択履歴のindexを保存するスタック. */
    private Stack<Integer> selectedItemStack = new Stack<Integer>();
    /** 選択されたアイテムのDTO */
    private ApiResponseTimeLineDataContentsFashionItemsDto selectedFashionDto;

    /**
     * OptionsMenuの変更が発生した場合に呼び出される.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        RecruitWeatherBaseActivity.defaultDensity(mBaseActivity, false, TAG +
                ",onCreateOptionsMenu()");
        // OptionsMenuを生成
        this.getMenuInflater().inflate(R.menu.fashion_menu, menu);

        // invalidateOptionsMenu runs after every selection change and rebuilds this menu, so the
        // shop entry exists only while an item is selected.
        if(null == this.selectedFashionDto) {
            // 詳細レイヤーにただ来ただけなら、転送ボタンを非表示にする
            menu.removeItem(R.id.menu_shop);
        }

        return true;
    }

    /**
     * OptionsItemSelected発生時。
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The flag is checked and set under the shared lock, so a second menu tap that arrives
        // while one is being handled returns false without acting; the flag is cleared before
        // returning so later taps work again.
        synchronized (Exclusive.mOnClickExclusiveLock) {
            // サブボタンの連打を抑止
            if (Exclusive.mOnClickExclusiveMainFlag) {
                return false;
            }
            // サブボタンの連打を抑止
            Exclusive.mOnClickExclusiveMainFlag = true;
            int id = item.getItemId();
            switch (id) {
                // Opens the selected item's link with ACTION_VIEW; with no selection or an empty
                // link nothing opens, yet the tap is still reported as handled.
                case R.id.menu_shop: {
                    if(null != this.selectedFashionDto &&
                            null != this.selectedFashionDto.link_url &&
                            0 < this.selectedFashionDto.link_url.length()) {
                        FirebaseAnalyticsAccessor.sendEvent(
                                "timeline_fashion_detail_tap", null);
                        Uri uri = Uri.parse(this.selectedFashionDto.link_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        this.startActivity(intent);
                    }
                }
                break;
                default: {
                    // Every other item goes to the base class, whose return value is ignored in
                    // favour of true.
                    super.onOptionsItemSelected(item);
                }
            }
            Exclusive.mOnClickExclusiveMainFlag = false;
            return true;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ナビゲーションドロワーの親レイアウトのXMLの設定
        this.setContentView(R.layout.activity_main);
        // Later static helpers and inflations in this class use mBaseActivity, so it must be set
        // before them.
        mBaseActivity = this;

        setDrawerWidth(mBaseActivity, (ViewGroup)this.findViewById(R.id.left_drawer));

        ViewGroup mainView = (ViewGroup) this.findViewById(R.id.main);
        // Without the main container onCreate stops before reading the intent, which leaves
        // fashionDto null, so onResume builds nothing.
        if(null == mainView) {
            // エラー
            return;
        }
        // 子を全て消去
        mainView.removeAllViews();

        Intent intent = this.getIntent();
        if(null != intent) {
            // The selected item may be absent, in which case the screen starts in the unselected
            // state.
            this.fashionDto = intent.getParcelableExtra("fashion_data");
            this.selectedFashionDto = intent.getParcelableExtra("selected_fashion");
        }

        ViewGroup layout = (ViewGroup)this.getLayoutInflater().inflate(R.layout.common_contents_parent, mainView, false);
        mainView.addView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 基本部品の用意
        String title = "";
        setupActionBar(title);
        // Runs before onResume, so a single-item outfit auto-selected there still shows the title
        // chosen here until the selection next changes.
        this.changeActionBar();

        this.setupNavigationDrawer();
        this.enableNavigationDrawer(true, false);

        this.setSimpleName(TAG);

        // Resolved once: white and cream are the selected and unselected backgrounds, red marks
        // sale prices and blue regular prices.
        this.white = ContextCompat.getColor(this.mContext, R.color.thin_white);
        this.cream = ContextCompat.getColor(this.mContext, R.color.collection_detail_image_back);
        this.red = ContextCompat.getColor(this.mContext, R.color.common_original_red);
        this.blue = ContextCompat.getColor(this.mContext, R.color.common_original_blue);

        this.animationSpeed = this.mContext.getResources().getInteger(R.integer.anim_duration_short);
        // Number of description lines shown while collapsed; the expand button appears only when
        // the text needs more.
        this.commentInitLineCount = this.mContext.getResources().getInteger(R.integer.fashion_detail_comment_init_line_count);

        // A null mParent marks the views as not yet built; onResume and setupViews both rely on
        // it, and setupViews assigns it.
        this.mParent = null;
    }

    /**
     * リジューム時に実行.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 密度を取得しておく
        RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",onResume()");

        if(null != this.fashionDto) {

            // An outfit with one item has nothing else to pick, so that item is selected; this
            // only happens while nothing is selected.
            if(1 == this.fashionDto.fashion_items.size() && null == this.selectedFashionDto) {
                // 一つだけしか無いので、選択状態にします
                this.selectedFashionDto = this.fashionDto.fashion_items.get(0);
            }

            // This is computed on the first resume from the current selection, and it decides
            // whether back and home leave the screen when the history is empty.
            if (null == this.mParent) {
                this.hasSelectedOnCreate = (null != this.selectedFashionDto);
            }

            // After the first build setupViews returns at once, so later resumes keep the current
            // selection and views as they are.
            this.setupViews();
        }

        // Sent on every resume, including returns from an opened product link.
        FirebaseAnalyticsAccessor.sendScreenView("\u304a\u3059\u3059\u3081\u30b3\u30fc\u30c7\u8a73\u7d30", "fashion_detail");
    }

    /**
     * 画面更新
     */
    private void setupViews() {
        if (this.isFinishing()) {
            return;
        }

        // Views are inflated only once per activity; a second call would add another copy of the
        // content layout.
        if (null != this.mParent) {
            return;
        }

        // 開閉ボタンの縦幅
        this.openDescButtonHeight = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.fashion_detail_selected_open_desc_button_height);

        this.mParent = (ViewGroup) this.findViewById(R.id.contents_parent);

        // The fashion detail layout is added inside contents_parent, which came from
        // common_contents_parent in onCreate.
        ViewGroup layout = (ViewGroup)this.getLayoutInflater().inflate(R.layout.activity_contents_fashion_detail, this.mParent, false);
        this.mParent.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mScroll = (ScrollView) this.findViewById(R.id.scroll);

        this.rootView = this.findViewById(R.id.root);
        // Needs rootView assigned first; changeRootBackground does nothing while it is null.
        this.changeRootBackground();

        this.header = (LinearLayout)this.findViewById(R.id.fashion_detail_header);
        this.headerLabel = (TextView)this.findViewById(R.id.fashion_detail_header_label);

        this.changeHeader();

        this.paneSelectedFashion = (LinearLayout)this.findViewById(R.id.fashion_detail_selected_pane);

        this.selectedImage = (ImageView)this.findViewById(R.id.fashion_detail_selected_image);
        this.selectedImage.setOnClickListener(this.onClickListener);
        this.selectedSale = (ImageView)this.findViewById(R.id.fashion_detail_selected_sale);
        this.selectedName = (EllipsizingTextView) this.findViewById(R.id.fashion_detail_selected_name);
        this.selectedBrand = (EllipsizingTextView) this.findViewById(R.id.fashion_detail_selected_brand);
        this.basePrice = (TextView)this.findViewById(R.id.fashion_detail_selected_base_price);
        this.price = (TextView)this.findViewById(R.id.fashion_detail_selected_price);
        this.inTax = (TextView)this.findViewById(R.id.fashion_detail_selected_in_tax);
        this.discountRate = (TextView)this.findViewById(R.id.fashion_detail_selected_discount_rate);

        this.shopButton = (ImageButton)this.findViewById(R.id.fashion_detail_selected_shop_button);
        this.shopButton.setOnClickListener(this.onClickListener);

        this.selectedDescriptionLayout = (RelativeLayout)this.findViewById(R.id.fashion_detail_selected_description_layout);
        this.selectedDescription = (EllipsizingTextView) this.findViewById(R.id.fashion_detail_selected_description);
        this.selectedDescriptionTemp = (EllipsizingTextView) this.findViewById(R.id.fashion_detail_selected_description_temp);
        // Every layout of the temp view updates descriptionLineHeight and descriptionLineCount,
        // which changeSelected and createSpreadAnimation need.
        this.selectedDescriptionTemp.addOnLayoutChangeListener(this.onLayoutChangeListener);
        this.openDescButton = (LinearLayout)this.findViewById(R.id.fashion_detail_selected_open_desc_button);
        this.openDescButton.setOnClickListener(this.onClickListener);

        // Runs before the others pane is looked up because it only touches the selected pane and
        // description views assigned above.
        this.changeSelected();


        this.paneOthersFashion = (LinearLayout)this.findViewById(R.id.fashion_detail_others_pane);
        this.othersListLabel = (TextView)this.findViewById(R.id.fashion_detail_others_label);

        // Four rows of two slots; with seven slots the fourth row holds only one item.
        int moreListCount = 4;
        this.othersListLines = new ArrayList<LinearLayout>(moreListCount);
        this.othersListLines.add((LinearLayout)this.findViewById(R.id.fashion_detail_others_line_1));
        this.othersListLines.add((LinearLayout)this.findViewById(R.id.fashion_detail_others_line_2));
        this.othersListLines.add((LinearLayout)this.findViewById(R.id.fashion_detail_others_line_3));
        this.othersListLines.add((LinearLayout)this.findViewById(R.id.fashion_detail_others_line_4));

        // Seven slots cap the other items shown; items beyond the seventh are not displayed.
        moreListCount = 7;
        this.othersListItems = new ArrayList<FrameLayout>(moreListCount);
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_1));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_2));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_3));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_4));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_5));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_6));
        this.othersListItems.add((FrameLayout)this.findViewById(R.id.fashion_detail_others_item_7));

        this.changeOthers();
    }

    /**
     * アクションバーのタイトル変更 *
     */
    private void changeActionBar() {

        if(null == this.selectedFashionDto) {
            // Unselected state shows the outfit's provider name; selected state shows an empty
            // title.
            this.setActionBarTitle(this.fashionDto.provider.name);
        } else {
            this.setActionBarTitle("");
        }
    }

    /**
     * 背景色変更
     */
    private void changeRootBackground() {
        if (null != this.rootView) {
            if(null == this.selectedFashionDto) {
                this.rootView.setBackgroundColor(this.cream);
            } else {
                this.rootView.setBackgroundColor(this.white);
            }
        }
    }

    /**
     * ヘッダーを更新
     */
    private void changeHeader() {
        if (null != this.header) {
            if(null == this.selectedFashionDto) {
                this.header.setVisibility(View.VISIBLE);
                if (null != this.headerLabel) {
                    if (null != this.fashionDto && null != this.fashionDto.comment) {
                        this.headerLabel.setText(this.fashionDto.comment);
                    }
                }
            } else {
                this.header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 選択アイテム表示更新
     */
    private void changeSelected() {
        // The lock is static, so it is shared by every instance and also taken by the layout
        // listener while it posts its button update.
        synchronized (syncRefreshSelected) {
            if(null != this.selectedFashionDto) {
                this.paneSelectedFashion.setVisibility(View.VISIBLE);
                // 本日のおすすめ内容の表示

                if (null != this.selectedFashionDto.image_url
                        && 0 < this.selectedFashionDto.image_url.length()) {
                    // Clearing the image when there is no URL keeps the previous item's picture
                    // from staying on screen.
                    GlideWrapper.cancelAndLoad(this.mContext, this.selectedFashionDto.image_url, this.selectedImage);
                } else {
                    this.selectedImage.setImageDrawable(null);
                }

                if(null != this.selectedFashionDto.name) {
                    this.selectedName.setText(this.selectedFashionDto.name);
                } else {
                    this.selectedName.setText("");
                }

                if(null != this.selectedFashionDto.brand_name
                        && 0 < this.selectedFashionDto.brand_name.length()) {
                    this.selectedBrand.setText(this.selectedFashionDto.brand_name);
                    this.selectedBrand.setVisibility(View.VISIBLE);
                } else {
                    this.selectedBrand.setVisibility(View.GONE);
                }

                // A sale needs regular_price, sale_price and a non-empty discount_rate that parses
                // to a positive number: "30" takes the red sale branch with the base price shown,
                // while "0" takes the blue regular branch.
                if(null != this.selectedFashionDto.regular_price) {
                    if(null != this.selectedFashionDto.sale_price
                            && null != this.selectedFashionDto.discount_rate
                            && 0 != this.selectedFashionDto.discount_rate.length()
                            && 0 < Integer.valueOf(this.selectedFashionDto.discount_rate)) {
                        this.selectedSale.setVisibility(View.VISIBLE);
                        this.basePrice.setVisibility(View.VISIBLE);
                        this.discountRate.setVisibility(View.VISIBLE);

                        // The regular price is shown as the pre-sale price with a suffix string
                        // appended.
                        this.basePrice.setText(StringUtilEx.toPriceText(this.mContext, this.selectedFashionDto.regular_price) +
                                this.mContext.getString(R.string.label_fashion_base_price_to));
                        this.price.setText(StringUtilEx.toPriceText(this.mContext, this.selectedFashionDto.sale_price));
                        this.price.setTextColor(this.red);
                        this.inTax.setTextColor(this.red);
                        this.discountRate.setText(this.mContext.getString(R.string.label_fashion_discount_rate, this.selectedFashionDto.discount_rate));
                    } else {
                        this.selectedSale.setVisibility(View.GONE);
                        this.basePrice.setVisibility(View.GONE);
                        this.discountRate.setVisibility(View.GONE);

                        this.price.setText(StringUtilEx.toPriceText(this.mContext, this.selectedFashionDto.regular_price));
                        this.price.setTextColor(this.blue);
                        this.inTax.setTextColor(this.blue);
                    }
                } else {
                    // With no regular price the price text is cleared and the sale marks are
                    // hidden; the price colours keep their previous values.
                    this.selectedSale.setVisibility(View.GONE);
                    this.basePrice.setVisibility(View.GONE);
                    this.discountRate.setVisibility(View.GONE);
                    this.price.setText("");
                }

                if(null != this.selectedFashionDto.desc) {
                    // Each newly shown item starts collapsed to commentInitLineCount lines, even
                    // if the previous one was expanded.
                    this.selectedDescription.setMaxLines(this.commentInitLineCount);
                    this.selectedDescription.setText(this.selectedFashionDto.desc);
                    // The count read right after setText comes from the temp view's current
                    // layout; the layout-change listener reads it again after the next layout
                    // pass.
                    this.selectedDescriptionTemp.setText(this.selectedFashionDto.desc);
                    this.descriptionLineCount = this.selectedDescriptionTemp.getLineCount();
                    // descriptionLineHeight stays 0 until the temp view's first layout, so the
                    // very first display skips this sizing; later, with 3 initial lines, a 40 px
                    // line height and a 5-line text the box becomes 3 × 40 = 120 px, and a 2-line
                    // text gives 80 px.
                    if(0 < this.descriptionLineHeight) {
                        int lineCount = (this.commentInitLineCount <= this.descriptionLineCount) ? this.commentInitLineCount : this.descriptionLineCount;
                        this.selectedDescriptionLayout.getLayoutParams().height = lineCount * this.descriptionLineHeight;
                        this.selectedDescriptionLayout.requestLayout();
                    }
                    // A count of zero leaves the button height alone; the posted update from the
                    // layout listener sets it later.
                    if(0 < this.descriptionLineCount) {
                        if(this.commentInitLineCount >= this.descriptionLineCount) {
                            this.openDescButton.getLayoutParams().height = 0;
                            this.openDescButton.requestLayout();
                        } else {
                            this.openDescButton.getLayoutParams().height = this.openDescButtonHeight;
                            this.openDescButton.requestLayout();
                        }
                    }
                } else {
                    this.selectedDescription.setText("");
                    this.selectedDescriptionTemp.setText("");
                    this.openDescButton.getLayoutParams().height = 0;
                    this.openDescButton.requestLayout();
                }
            } else {
                this.paneSelectedFashion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * その他アイテム表示更新
     */
    private void changeOthers() {
        // With a single item there are no others to offer, so the whole pane is hidden.
        if(1 < this.fashionDto.fashion_items.size()) {
            this.paneOthersFashion.setVisibility(View.VISIBLE);
            // The "others" label only makes sense next to a selected item, so it is hidden in the
            // unselected state.
            if(null == this.selectedFashionDto) {
                this.othersListLabel.setVisibility(View.GONE);
            } else {
                this.othersListLabel.setVisibility(View.VISIBLE);
            }
            this.updateOthersList();
        } else {
            this.paneOthersFashion.setVisibility(View.GONE);
        }
    }

    /**
     * アイテムを元に戻す
     */
    private void changeToStackItem() {
        // An empty history returns to the unselected outfit view rather than leaving the screen.
        if(this.selectedItemStack.empty()) {
            this.selectedFashionDto = null;
        }
        else {
            // getItem returns null for an out-of-range index, which also falls back to the
            // unselected state.
            this.selectedFashionDto = this.getItem(this.selectedItemStack.pop());
        }
        this.changeActionBar();
        this.changeRootBackground();
        this.changeHeader();
        this.changeSelected();
        this.changeOthers();

        // Rebuilds the menu so the shop entry matches the new selection.
        this.invalidateOptionsMenu();
        this.mScroll.scrollTo(0, 0);
    }

    /**
     * アニメーションの生成
     */
    private void createSpreadAnimation() {
        // 全部開いた状態の高さ
        this.descriptionLineCount = selectedDescriptionTemp.getLineCount();
        // Keeps whatever part of the layout height is not text and swaps the collapsed lines for
        // all lines: with a 130 px box, 3 initial lines, a 40 px line height and 7 total lines,
        // 130 − 120 + 280 = 290 px.
        int fullHeight = this.selectedDescriptionLayout.getHeight() -
                (this.commentInitLineCount * this.descriptionLineHeight) +
                (this.descriptionLineCount * this.descriptionLineHeight);

        // 説明欄の開く閉じるアニメーションのセットアップ
        this.scaleDescAnimation = new VerticalSpreadAnimation(
                this.selectedDescriptionLayout,
                this.selectedDescriptionLayout.getHeight(),
                (fullHeight));
        // Both animations use the short duration from resources read in onCreate.
        this.scaleDescAnimation.setDuration(this.animationSpeed);
        // While this animation runs, isAnimationRunning blocks taps on other items so the
        // selection cannot change mid-expand.
        this.scaleDescAnimation.setAnimationListener(new Animation.AnimationListener() {
            // Lifting the line cap at the start lets the growing box reveal text that is already
            // laid out.
            @Override
            public void onAnimationStart(Animation animation) {
                // 展開したときはまず全文表示にしてから
                FashionDetailActivity.this.selectedDescription.setMaxLines(FashionDetailActivity.this.descriptionLineCount);
                // アニメーション開始
                FashionDetailActivity.this.isAnimationRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // アニメーション終了
                FashionDetailActivity.this.isAnimationRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The button animates from its full height to zero, so it disappears once the text is
        // expanded.
        this.scaleButtonAnimation = new VerticalSpreadAnimation(
                this.openDescButton,
                this.openDescButtonHeight,
                0);
        this.scaleButtonAnimation.setDuration(this.animationSpeed);
    }

    @Override
    public void onBackPressed() {
        // Unselected state: leave the screen as usual.
        if(null == this.selectedFashionDto) {
            // 詳細レイヤーにただ来ただけなら、ただ元に戻す
            super.onBackPressed();
        } else {
            // If the screen opened with an item already selected and no other item was picked
            // since, back leaves the screen; otherwise it steps back through the history, reaching
            // the unselected view when the stack empties after an unselected start.
            if(this.hasSelectedOnCreate && this.selectedItemStack.empty()) {
                // 最初から選択状態だったのであれば、そのままsuperへ渡す
                super.onBackPressed();
            } else {
                this.changeToStackItem();
            }
        }
    }

    @Override
    protected void onHomeButtonClicked() {
        // Mirrors onBackPressed so the toolbar home button walks the same selection history.
        if(null == this.selectedFashionDto) {
            // 詳細レイヤーにただ来ただけなら、ただ元に戻す
            super.onHomeButtonClicked();
        } else {
            if(this.hasSelectedOnCreate && this.selectedItemStack.empty()) {
                // 最初から選択状態だったのであれば、そのままsuperへ渡す
                super.onHomeButtonClicked();
            } else {
                this.changeToStackItem();
            }
        }
    }

    /**
     * 各コンポーネントのイベントリスナーです。
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The animations are built at tap time because they depend on the current box
                // height and line count.
                case R.id.fashion_detail_selected_open_desc_button:{
                    // アニメーションを設定する
                    FashionDetailActivity.this.createSpreadAnimation();
                    FashionDetailActivity.this.selectedDescriptionLayout.startAnimation(FashionDetailActivity.this.scaleDescAnimation);
                    FashionDetailActivity.this.openDescButton.startAnimation(FashionDetailActivity.this.scaleButtonAnimation);
                }
                break;
                // Image and shop button open the same product link as the menu entry, without the
                // menu's repeat-tap flag.
                case R.id.fashion_detail_selected_shop_button:
                case R.id.fashion_detail_selected_image:{
                    if(null != FashionDetailActivity.this.selectedFashionDto &&
                            null != FashionDetailActivity.this.selectedFashionDto.link_url &&
                            0 < FashionDetailActivity.this.selectedFashionDto.link_url.length()) {
                        // 商品リンク先
                        FirebaseAnalyticsAccessor.sendEvent(
                                "timeline_fashion_detail_tap", null);
                        Uri uri = Uri.parse(FashionDetailActivity.this.selectedFashionDto.link_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        FashionDetailActivity.this.startActivity(intent);
                    }
                }
                break;
            }
        }
    };

    /**
     * その他アイテムのイベントリスナーです。
     */
    private View.OnClickListener onOthersItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Ignores the tap while the description is expanding.
            if(FashionDetailActivity.this.isAnimationRunning) {
                // タッチを抑制しておく
                return;
            }
            // From the unselected state the scroll to top waits 50 ms; otherwise it is only posted
            // to the handler with no delay.
            int scrollDelay = (null == FashionDetailActivity.this.selectedFashionDto) ? 50 : 0;
            if(null != FashionDetailActivity.this.selectedFashionDto) {
                // Only a real selection is pushed, so backing out of the first pick lands in the
                // unselected view rather than on a stored item.
                FashionDetailActivity.this.selectedItemStack.push(FashionDetailActivity.this.getIndex(FashionDetailActivity.this.selectedFashionDto));
            }
            // The tag is the item DTO stored by createOthersItemView.
            ApiResponseTimeLineDataContentsFashionItemsDto dto = (ApiResponseTimeLineDataContentsFashionItemsDto)view.getTag();
            FashionDetailActivity.this.selectedFashionDto = dto;
            FashionDetailActivity.this.changeActionBar();
            FashionDetailActivity.this.changeRootBackground();
            FashionDetailActivity.this.changeHeader();
            FashionDetailActivity.this.changeSelected();
            FashionDetailActivity.this.changeOthers();
            // The refresh order matches changeToStackItem, so forward and backward navigation
            // render the same way.
            FashionDetailActivity.this.invalidateOptionsMenu();

            FashionDetailActivity.this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FashionDetailActivity.this.mScroll.scrollTo(0, 0);
                }
            }, scrollDelay);
        }
    };

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only the hidden measuring view drives the button; selectedDescription is capped and
            // would report the wrong count.
            if(FashionDetailActivity.this.selectedDescriptionTemp.equals(view)) {
                // Once this is non-zero, changeSelected also sizes the description box for each
                // new item.
                FashionDetailActivity.this.descriptionLineHeight = FashionDetailActivity.this.selectedDescriptionTemp.getLineHeight();

                FashionDetailActivity.this.descriptionLineCount = FashionDetailActivity.this.selectedDescriptionTemp.getLineCount();

                synchronized (syncRefreshSelected) {
                    // The button height is applied 100 ms later from the count captured here:
                    // hidden when the text fits within commentInitLineCount lines, full height
                    // otherwise.
                    FashionDetailActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(FashionDetailActivity.this.commentInitLineCount >= FashionDetailActivity.this.descriptionLineCount) {
                                FashionDetailActivity.this.openDescButton.getLayoutParams().height = 0;
                            } else {
                                FashionDetailActivity.this.openDescButton.getLayoutParams().height = FashionDetailActivity.this.openDescButtonHeight;
                            }
                            FashionDetailActivity.this.openDescButton.requestLayout();
                        }
                    }, 100);
                }
            }
        }
    };

    /*
     * 独自ロジック
     */
    /**
     * 指定のアイテムを除いたリストを作ります。
     */
    private ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> generateSkipOneList(ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> baseList, ApiResponseTimeLineDataContentsFashionItemsDto dto) {
        // Builds a new list in the original order, keeping each item for which isSame against the
        // given item returns false.
        ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> list = new ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto>();

        for (ApiResponseTimeLineDataContentsFashionItemsDto d : baseList) {
            if(!d.isSame(dto)) {
                list.add(d);
            }
        }

        return list;
    }

    /**
     * 表示用のViewを作ります。
     */
    private View createOthersItemView(ApiResponseTimeLineDataContentsFashionItemsDto dto) {

        // Each call inflates a fresh view; the DTO stored as its tag is how the click listener
        // learns which item was tapped.
        View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.item_fashion_detail_others, null);
        view.setTag(dto);

        ImageView image = (ImageView)view.findViewById(R.id.fashion_detail_others_image);
        TextView brand = (TextView)view.findViewById(R.id.fashion_detail_others_brand);
        TextView price = (TextView)view.findViewById(R.id.fashion_detail_others_price);

        // サムネイル表示
        if(null != dto.thumb_image_url && 0 < dto.thumb_image_url.length()) {
            // With no thumbnail URL the image view is left as the layout inflated it.
            GlideWrapper.cancelAndLoad(this.mContext, dto.thumb_image_url, image);
        }

        if(null != dto.brand_name
                && 0 < dto.brand_name.length()) {
            brand.setText(dto.brand_name);
            brand.setVisibility(View.VISIBLE);
        } else {
            brand.setVisibility(View.GONE);
        }

        // Same sale test as changeSelected, but only the resulting price is shown: sale price in
        // red, otherwise regular price in blue, and no price at all without a regular price.
        if(null != dto.regular_price) {
            if(null != dto.discount_rate
                    && 0 != dto.discount_rate.length()
                    && 0 < Integer.valueOf(dto.discount_rate)
                    && null != dto.sale_price) {
                price.setText(StringUtilEx.toPriceText(this.mContext, dto.sale_price));
                price.setTextColor(this.red);
            } else {
                price.setText(StringUtilEx.toPriceText(this.mContext, dto.regular_price));
                price.setTextColor(this.blue);
            }
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * その他のアイテム群を更新します。
     * 画面再描画ではある。
     */
    private void updateOthersList() {
        // 密度を取得しておく
        RecruitWeatherBaseActivity.initDensity(mBaseActivity, TAG + ",updateOthersList()");

        // The current selection is left out, so the grid shows only the items other than the one
        // in the selected pane.
        ArrayList<ApiResponseTimeLineDataContentsFashionItemsDto> list = this.generateSkipOneList(this.fashionDto.fashion_items, this.selectedFashionDto);

        // Slots are emptied and rows hidden first so items from the previous selection do not
        // remain.
        for (FrameLayout fl : this.othersListItems) {
            fl.removeAllViews();
        }
        for (LinearLayout ll : this.othersListLines) {
            ll.setVisibility(View.GONE);
        }

        ApiResponseTimeLineDataContentsFashionItemsDto dto;
        LinearLayout parent;
        View v;
        // Stops at whichever runs out first, the other items or the seven slots.
        for(int i = 0; i < list.size() && i < this.othersListItems.size(); i++) {
            dto = list.get(i);
            // Row index is i / 2: items 0 and 1 go in row 0, 2 and 3 in row 1, 4 and 5 in row 2,
            // and 6 in row 3; only rows that receive an item are made visible.
            parent = this.othersListLines.get((int)(i / 2));
            v = this.createOthersItemView(dto);
            v.setOnClickListener(FashionDetailActivity.this.onOthersItemClickListener);
            this.othersListItems.get(i).addView(v);
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * リストの中のindexを検索し、返す
     */
    private int getIndex(ApiResponseTimeLineDataContentsFashionItemsDto dto) {
        // Returns the position of the first item for which isSame holds, or the list size when
        // none does, an index getItem turns into null.
        int result = 0;
        for (ApiResponseTimeLineDataContentsFashionItemsDto d : this.fashionDto.fashion_items) {
            if(d.isSame(dto)) {
                break;
            }
            result++;
        }
        return result;
    }

    /**
     * 保存していたindexからアイテムを検索し、返す
     */
    private ApiResponseTimeLineDataContentsFashionItemsDto getItem(int index) {
        // An index at or past the end yields null, which callers treat as no selection.
        if(index < this.fashionDto.fashion_items.size()) {
            return this.fashionDto.fashion_items.get(index);
        }
        return null;
    }
}

/*
 * Carries a popup's settings, lock state and dialog text, and can be handed between Android
 * components through a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, because Parcel values carry no names; CREATOR is what the framework calls to rebuild the
 * object. isMatchDisplayCondition combines type, displayCondition, lockType, isUnlocked and the
 * installed-app map to decide whether the popup should show.
 */
package jp.co.solnevan.mtl.osharetenki.db.dto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import jp.co.solnevan.mtl.osharetenki.util.CommonUtilities;

/**
 * ポップアップ表示に必要な情報とポップアップ表示条件による判定に必要になる情報を保持する
 */
public class PopupDto implements Parcelable {
    public Integer id;
    public Integer type;          // 1 : パッケージをインストールしたかどうか
    public Integer priority;
    public ArrayList<String> locales;
    public Integer recommendationId;
    public Integer displayCondition;  // type : 1 => 1 : 強制, 2 : 未インストールかつ未アンロック, 3 : 未インストールかつアンロック済, 4 : インストール済かつ未アンロック, 5 : インストール済かつアンロック済
    public String packageName;
    public String categoryType;
    public Integer wearId;
    public String start;
    public String end;

    public Integer lockType;
    public boolean isUnlocked;    // type : 1 && lockType : 3 => true or false
    public Long displayedAt;
    public String popupTitle;
    public String popupMessage;
    public String popupPositive;
    public String popupNegative;
    
    public String screenName;

    /**
     * One-element scratch buffer, because Parcel moves booleans only as arrays; isUnlocked is
     * copied through it on write and read.
     */
    private boolean[] mIsUnlocked = new boolean[1];

    
    public PopupDto() {}

    // ----
    // Parcelable
    // ----
    public PopupDto(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
        // one side only shifts every later value.
        id           = in.readInt();
        type         = in.readInt();
        priority     = in.readInt();
        locales         = new ArrayList<String>();
        in.readStringList(locales);
        recommendationId = in.readInt();
        displayCondition = in.readInt();
        packageName  = in.readString();
        categoryType = in.readString();
        wearId       = in.readInt();
        start        = in.readString();
        end          = in.readString();

        lockType     = in.readInt();
        // readBooleanArray fills the array only when its length matches the written length, which
        // is one on both sides.
        in.readBooleanArray(mIsUnlocked);
        isUnlocked   = mIsUnlocked[0];
        displayedAt  = in.readLong();
        popupTitle   = in.readString();
        popupMessage = in.readString();
        popupPositive= in.readString();
        popupNegative= in.readString();
        
        screenName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Every Integer field and displayedAt are unboxed by writeInt and writeLong, so each must
        // be non-null here or a NullPointerException is thrown.
        out.writeInt(id);
        out.writeInt(type);
        out.writeInt(priority);
        out.writeStringList(locales);
        out.writeInt(recommendationId);
        out.writeInt(displayCondition);
        out.writeString(packageName);
        out.writeString(categoryType);
        out.writeInt(wearId);
        out.writeString(start);
        out.writeString(end);
        out.writeInt(lockType);
        mIsUnlocked[0] = isUnlocked;
        out.writeBooleanArray(mIsUnlocked);
        out.writeLong(displayedAt);
        out.writeString(popupTitle);
        out.writeString(popupMessage);
        out.writeString(popupPositive);
        out.writeString(popupNegative);
        
        out.writeString(screenName);
    }

    public static final Parcelable.Creator<PopupDto> CREATOR = new Parcelable.Creator<PopupDto>() {
        @Override
        public PopupDto createFromParcel(Parcel in) {
            return new PopupDto(in);
        }

        @Override
        public PopupDto[] newArray(int size) {
            return new PopupDto[size];
        }
    };

    // 条件に合致しているかを返す
    // type 1 はインストール状況とアンロック状況で判定、type 2〜4 は常に合致
    public boolean isMatchDisplayCondition(Context context) {
        // type is unboxed for the switch, so a null type throws; values other than 1 to 4 fall
        // through to the final false.
        switch(type) {
            case 1:
                // 強制表示
                if(1 == displayCondition) {
                    return true;
                }
                // パッケージ情報から判断
                boolean isInstalled = false;
                // A null map leaves isInstalled false, so the package then counts as not
                // installed.
                Map<String, ApplicationInfo> appInfoMap = CommonUtilities.getApplicationInfoMap(context);
                if(appInfoMap != null) {
                    isInstalled = appInfoMap.containsKey(packageName);
                }
                // ロックタイプが 3 の場合は全条件を判定
                if(3 == lockType) {
                  switch(displayCondition) {
                  case 2:
                    return (!isInstalled && !isUnlocked);
                  case 3:
                    return (!isInstalled && isUnlocked);
                  case 4:
                    return (isInstalled && !isUnlocked);
                  case 5:
                    return (isInstalled && isUnlocked);
                  }
                } else {
                  // With any lockType other than 3, conditions 3 and 4 match no case and reach the
                  // break, e.g. lockType 1, displayCondition 4, app installed and still locked
                  // returns false.
                  switch(displayCondition) {
                  case 2:
                    return (!isInstalled && !isUnlocked);
                  case 5:
                    return (isInstalled && isUnlocked);
                  }
                }
                break;
            case 2:
            case 3:
            case 4:
                return true;
        }
        // Reached for unknown types and for type 1 when displayCondition matches no case, such as
        // 6.
        return false;
    }
}

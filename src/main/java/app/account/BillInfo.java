/*
 * Turns a parsed account page into account-wide balance strings and four lists of per-line
 * records, and carries the result across Android Parcels. The public constructor runs parse, which
 * reads fixed element ids for the account values and then calls parseLines once per LineType;
 * parseLines builds each LineInfo from numbered element ids. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. getPrimaryLines merges two of the four
 * lists for callers.
 */
package app.account;

import app.logging.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class BillInfo implements Parcelable {
    /**
     * Android uses this to rebuild a BillInfo from a Parcel, and to size arrays of them, through
     * the private Parcel constructor.
     */
    public static final Creator<BillInfo> CREATOR = new Creator<BillInfo>() {
        @Override
        public BillInfo createFromParcel(Parcel src) {
            return new BillInfo(src);
        }

        @Override
        public BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    };
    /**
     * Set only when the page contains an element with id "sorry" or "maintenance"; parse never
     * sets them back to false.
     */
    public boolean isSorry = false;
    public boolean isMaintenance = false;
    public String auId;
    public String totalBalance;
    public String sharedMonthlyBalance;
    public String sharedAddBalance;
    public String sharedAddExpiry;
    /**
     * Raw lists holding LineInfo objects: parseLines fills them, and the Parcel constructor
     * replaces them with the lists it reads.
     */
    public ArrayList aLines = new ArrayList();
    public ArrayList bLines = new ArrayList();
    public ArrayList cLines = new ArrayList();
    public ArrayList dLines = new ArrayList();

    /**
     * The boolean from parse is not kept, so a null document or a page without an "auid" element
     * gives an object whose strings stay null and whose lists stay empty.
     */
    public BillInfo(Document parsed) {
        parse(parsed);
    }

    /**
     * Reads in exactly the order writeToParcel writes: two flag bytes, five strings, then the A,
     * B, C and D lists.
     */
    private BillInfo(Parcel src) {
        this.isSorry = src.readByte() != 0;
        this.isMaintenance = src.readByte() != 0;
        this.auId = src.readString();
        this.totalBalance = src.readString();
        this.sharedMonthlyBalance = src.readString();
        this.sharedAddBalance = src.readString();
        this.sharedAddExpiry = src.readString();
        this.aLines = src.createTypedArrayList(LineInfo.CREATOR);
        this.bLines = src.createTypedArrayList(LineInfo.CREATOR);
        this.cLines = src.createTypedArrayList(LineInfo.CREATOR);
        this.dLines = src.createTypedArrayList(LineInfo.CREATOR);
    }

    /**
     * Returns false for a null document or a missing "auid" element; the two flags are checked
     * before that test, so they are set even on a page without an auid.
     */
    private boolean parse(Document doc) {
        if (doc == null) return false;

        // Logs the whole serialized page before any field is read.
        Logger.info("parse: " + doc.html());

        if (doc.getElementById("sorry") != null)
            this.isSorry = true;
        if (doc.getElementById("maintenance") != null)
            this.isMaintenance = true;

        // The auid element is the one required element: without it, no balance or line below is
        // read.
        Element auIdEle = doc.getElementById("auid");
        if (auIdEle == null) return false;
        this.auId = auIdEle.text();
        Logger.info("parse: mAuId=" + this.auId);

        // Each account-wide value is optional, and its field stays null when its element is
        // absent.
        Element totBalEle = doc.getElementById("totBal");
        if (totBalEle != null) {
            this.totalBalance = totBalEle.text();
            Logger.info("parse: mTotBal=" + this.totalBalance);
        }
        Element shrMonBalEle = doc.getElementById("shrMonBal");
        if (shrMonBalEle != null) {
            this.sharedMonthlyBalance = shrMonBalEle.text();
            Logger.info("parse: mShrMonBal=" + this.sharedMonthlyBalance);
        }
        Element shrAddBalEle = doc.getElementById("shrAddBal");
        if (shrAddBalEle != null) {
            this.sharedAddBalance = shrAddBalEle.text();
            Logger.info("parse: mShrAddBal=" + this.sharedAddBalance);
        }
        Element shrAddExpEle = doc.getElementById("shrAddExp");
        if (shrAddExpEle != null) {
            this.sharedAddExpiry = shrAddExpEle.text();
            Logger.info("parse: mShrAddExp=" + this.sharedAddExpiry);
        }

        // Each call appends to the list passed in, so the pairing of type and list here decides
        // which field holds which lines.
        parseLines(doc, LineInfo.LineType.A, this.aLines);
        parseLines(doc, LineInfo.LineType.B, this.bLines);
        parseLines(doc, LineInfo.LineType.C, this.cLines);
        parseLines(doc, LineInfo.LineType.D, this.dLines);

        return true;
    }

    private void parseLines(Document doc, LineInfo.LineType type, List lines) {
        String idSuffix;
        // Maps the line type to the one-letter part of every element id; the default branch throws
        // only for an enum constant not listed here.
        switch (type) {
            case A:
                idSuffix = "a";
                break;
            case C:
                idSuffix = "c";
                break;
            case B:
                idSuffix = "b";
                break;
            case D:
                idSuffix = "d";
                break;
            default:
                throw new IllegalArgumentException();
        }

        // Probes indices 0 to 9 for each kind, so each type can yield at most 20 lines; gaps are
        // skipped and indices from 10 up are never read.
        for (int i = 0; i < 10; i++) {
            for (LineInfo.LineKind kind : LineInfo.LineKind.values()) {
                // Kind Au adds nothing to the id and kind Uq adds "_uq", so both kinds share the
                // same index range.
                String kindSuffix = "";
                switch (kind) {
                    case Uq:
                        kindSuffix = "_uq";
                        break;
                }

                // Example: type C, kind Uq, i = 3 gives "tel_uqc3", and type A, kind Au, i = 0
                // gives "tela0"; a line exists only when its tel element is present.
                String telId = "tel" + kindSuffix + idSuffix + i;
                LineInfo line = new LineInfo();
                Element telEle = doc.getElementById(telId);
                if (telEle == null) continue;

                // Every other field uses the same prefix, kind, type and index pattern, for
                // instance "monBal_uqc3" for the example above.
                String monBalId = "monBal" + kindSuffix + idSuffix + i;
                String addBalId = "addBal" + kindSuffix + idSuffix + i;
                String expId = "exp" + kindSuffix + idSuffix + i;
                String lineId = "line" + kindSuffix + idSuffix + i;
                String chgId = "chg" + kindSuffix + idSuffix + i;
                String numId = "num" + kindSuffix + idSuffix + i;
                String timId = "tim" + kindSuffix + idSuffix + i;
                String payId = "pay" + kindSuffix + idSuffix + i;
                String iconId = "icon" + kindSuffix + idSuffix + i;

                line.tel = telEle.text();
                line.type = type;
                line.kind = kind;
                // Serializes the document again and takes the first occurrence of the tel id text,
                // so lines can be ordered by where they appear on the page.
                line.index = doc.html().indexOf(telId);
                // Each of these fields is optional and stays null when its element is missing.
                Element ele = doc.getElementById(monBalId);
                if (ele != null) {
                    line.monBal = ele.text();
                }
                ele = doc.getElementById(addBalId);
                if (ele != null) {
                    line.addBal = ele.text();
                }
                ele = doc.getElementById(expId);
                if (ele != null) {
                    line.exp = ele.text();
                }
                ele = doc.getElementById(lineId);
                if (ele != null) {
                    line.line = ele.text();
                }
                ele = doc.getElementById(chgId);
                if (ele != null) {
                    line.chg = ele.text();
                }
                ele = doc.getElementById(numId);
                if (ele != null) {
                    line.num = ele.text();
                }
                ele = doc.getElementById(timId);
                if (ele != null) {
                    line.tim = ele.text();
                }
                ele = doc.getElementById(payId);
                if (ele != null) {
                    line.pay = ele.text();
                }
                // The icon URL is the src attribute of the icon element's first child node, so the
                // image must sit directly inside that element.
                Node iconNode = doc.getElementById(iconId);
                if (iconNode != null && iconNode.firstChild() != null) {
                    line.imageSrc = iconNode.firstChild().attr("src");
                }

                // A line is added in the order it is probed, index first and then kind, not in
                // page order.
                lines.add(line);
            }
        }
    }

    /**
     * Builds a new list on each call, with the A lines followed by the C lines; B and D lines are
     * left out, and changes to the returned list do not touch the fields.
     */
    public List getPrimaryLines() {
        List primary = new ArrayList();
        primary.addAll(this.aLines);
        primary.addAll(this.cLines);
        return primary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The two flags are not included in this text.
        return "mAuid=" + this.auId + ", mTotBal=" + this.totalBalance + ", mShrMonBal=" + this.sharedMonthlyBalance + ", mShrAddBal=" + this.sharedAddBalance + ", mShrAddExp=" + this.sharedAddExpiry + ", mALines=" + this.aLines + ", mBLines" + this.bLines + ", mCLines=" + this.cLines + ", mDLines=" + this.dLines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean goes into the Parcel as a single byte, 1 or 0.
        dest.writeByte(this.isSorry ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMaintenance ? (byte) 1 : (byte) 0);
        dest.writeString(this.auId);
        dest.writeString(this.totalBalance);
        dest.writeString(this.sharedMonthlyBalance);
        dest.writeString(this.sharedAddBalance);
        dest.writeString(this.sharedAddExpiry);
        // Each typed list is written as its size followed by every element's own writeToParcel
        // output.
        dest.writeTypedList(aLines);
        dest.writeTypedList(bLines);
        dest.writeTypedList(cLines);
        dest.writeTypedList(dLines);
    }

    /**
     * One phone line's values, taken as raw text from the page, plus its type, kind and position
     * in the HTML.
     */
    public static class LineInfo implements Parcelable {
        public static final Creator<LineInfo> CREATOR = new Creator<LineInfo>() {
            @Override
            public LineInfo createFromParcel(Parcel src) {
                return new LineInfo(src);
            }

            @Override
            public LineInfo[] newArray(int size) {
                return new LineInfo[size];
            }
        };
        public LineType type;
        public LineKind kind;
        public String tel;
        public String monBal;
        public String addBal;
        public String exp;
        public String line;
        public String chg;
        public String num;
        public String tim;
        public String pay;
        // Position of the line's tel id within the page HTML
        public int index;
        public String imageSrc;

        public LineInfo() {
        }

        /**
         * Reads in exactly the order LineInfo.writeToParcel writes; an enum stored as -1 comes
         * back as null, and any other number is looked up by ordinal, so reordering the enum
         * constants changes how parceled data decodes.
         */
        private LineInfo(Parcel src) {
            int n = src.readInt();
            this.type = n == -1 ? null : LineType.values()[n];
            n = src.readInt();
            this.kind = n == -1 ? null : LineKind.values()[n];
            this.tel = src.readString();
            this.monBal = src.readString();
            this.addBal = src.readString();
            this.exp = src.readString();
            this.line = src.readString();
            this.chg = src.readString();
            this.num = src.readString();
            this.tim = src.readString();
            this.pay = src.readString();
            this.index = src.readInt();
            this.imageSrc = src.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "LineInfo{mType=" + this.type + ", mType2='" + this.kind + '\'' + ", mTel='" + this.tel + '\'' + ", mMonBal='" + this.monBal + '\'' + ", mAddBal='" + this.addBal + '\'' + ", mExp='" + this.exp + '\'' + ", mLine='" + this.line + '\'' + ", mChg='" + this.chg + '\'' + ", mNum='" + this.num + '\'' + ", mTim='" + this.tim + '\'' + ", mPay='" + this.pay + '\'' + ", mIndex=" + this.index + ", mImageSrc='" + this.imageSrc + '\'' + '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Enums are stored by ordinal, with -1 standing for null.
            dest.writeInt(this.type == null ? -1 : this.type.ordinal());
            dest.writeInt(this.kind == null ? -1 : this.kind.ordinal());
            dest.writeString(this.tel);
            dest.writeString(this.monBal);
            dest.writeString(this.addBal);
            dest.writeString(this.exp);
            dest.writeString(this.line);
            dest.writeString(this.chg);
            dest.writeString(this.num);
            dest.writeString(this.tim);
            dest.writeString(this.pay);
            dest.writeInt(this.index);
            dest.writeString(this.imageSrc);
        }

        /**
         * The constant order is part of the Parcel format through ordinal(), and each constant
         * needs a matching case in parseLines.
         */
        public enum LineType {
            A, B, C, D
        }

        public enum LineKind {
            Au, Uq
        }
    }
}

/*
 * Turns the line-and-column text of a txt print into absolutely positioned items and renders them
 * three ways: a LODOP script, an HTML preview and a PDF. The constructor does all the parsing. It
 * strips a leading background picture and collects column-picture maps, then walks the lines
 * keeping a page index, a y offset and the current font. For each line, parseLine and addText
 * append Items whose x comes from the display column. Items are appended in page order and
 * pageCount is fixed there, so the gen methods only read this state and may be called in any order
 * or repeatedly.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

import com.solvovex.framework.dwPrint.absoultePrint.point.AbstractPoint;
import com.solvovex.framework.dwPrint.absoultePrint.point.JGPoint;
import com.solvovex.framework.dwPrint.absoultePrint.point.YZMPoint;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绝对位置打印：解析txt打印的中间结果（TxtPrintFactory输出、以~n分行、~chpg换页的字符串），
 * 按行列计算每段内容的绝对位置，生成LODOP打印命令、html预览和pdf。
 * <p>中间结果中的命令：#BackGroundPic{base64}~n 背景图（只在开头），#BarCode{json} 条码，
 * #QRCode{json} 二维码，#PIC{json} 图片（json的value为内容，width、height可选，单位像素），
 * #COLUMN_PIC&lt;json&gt; 列图片（行内以{cp:列名行号}占位）。
 * 字体行（独占一行、本身不占打印行，对其后各行有效，如SGridController的表格打印模板）：~htNN 黑体NN磅，
 * ~ztNN 正文字体（宋体）NN磅，NN为00时取默认字号；字号放大时列宽、行高按比例放大。
 * 每个半角字符占一列，中文字符占两列（AbsolutePrintUtil.isChinese）。
 */
public class AbsolutePositionPrint
{
    /** 一列的宽度（像素） */
    public static final double CHAR_WIDTH = 6;
    /** 一行的高度（像素） */
    public static final double LINE_HEIGHT = 15;
    /** 字号（磅） */
    public static final int FONT_SIZE = 9;
    /** 纸张（A4）的宽、高（像素） */
    public static final double PAGE_WIDTH = 794;
    public static final double PAGE_HEIGHT = 1123;
    /** 页边距（像素） */
    public static final double MARGIN = 20;

    /**
     * Command prefixes parseLine recognises inside a line; each must be followed directly by a
     * brace-delimited JSON object.
     */
    private static final String[] COMMANDS = { "#BarCode", "#QRCode", "#PIC" };

    /** 一个打印项：TEXT、BARCODE、QRCODE、PIC */
    static class Item
    {
        /**
         * The gen methods treat any type not matched as TEXT, BARCODE or QRCODE as an image.
         */
        String type;
        /**
         * Zero-based page index, never decreasing along the items list.
         */
        int page;
        /**
         * Pixels from the top-left page corner, margin included.
         */
        double x, y, w, h;
        String value;
        /**
         * Only addText sets the font fields; other item types keep these defaults.
         */
        int fontSize = FONT_SIZE;
        String fontName;
    }

    /**
     * The gen methods rely on page indices never going down along this list.
     */
    private final List<Item> items = new ArrayList<Item>();
    /**
     * Base64 or data-URI image from the #BackGroundPic header, drawn on every page; null when
     * absent.
     */
    private String backGroundPic = null;
    private int pageCount = 1;
    /** 当前字体（字体行设置）：字号，字体名称（null为默认的宋体） */
    private int fontSize = FONT_SIZE;
    /**
     * Both start at the defaults and carry across page breaks, since ~chpg does not reset them.
     */
    private String fontName = null;

    /**
     * A RuntimeException from a bad command or bad column-picture JSON is rethrown as an
     * AppException.
     */
    public AbsolutePositionPrint(String txtStr) throws AppException
    {
        if (txtStr == null)
            txtStr = "";
        // The background must come first and end with }~n; for example "#BackGroundPic{AAA}~nabc"
        // keeps AAA and leaves "abc" to parse.
        if (txtStr.startsWith("#BackGroundPic{") && txtStr.indexOf("}~n") > 0)
        {
            backGroundPic = txtStr.substring("#BackGroundPic{".length(), txtStr.indexOf("}~n"));
            txtStr = txtStr.substring(txtStr.indexOf("}~n") + 3);
        }
        HashMap<String, String> columnPics = new HashMap<String, String>();
        // The -1 limit keeps trailing empty strings, so "a~n~n" gives three lines and blank lines
        // at the end still advance y.
        String[] lines = txtStr.split("~n", -1);
        List<String> textLines = new ArrayList<String>();
        for (String line : lines)
        {
            // Column-picture lines are taken out before layout so they occupy no print line.
            if (line.startsWith("#COLUMN_PIC<") && line.endsWith(">"))
                readColumnPicsChecked(line.substring("#COLUMN_PIC<".length(), line.length() - 1), columnPics);
            else
                textLines.add(line);
        }
        int page = 0;
        int lineNo = 0;
        double y = MARGIN;
        for (String line : textLines)
        {
            if ("~chpg".equals(line.trim()))
            {
                page++;
                lineNo = 0;
                y = MARGIN;
                continue;
            }
            // Font lines take no print line: "~ht12" sets 黑体 at 12 pt, "~zt00" returns to the
            // default font at 9 pt.
            if (line.trim().matches("~(ht|zt)\\d\\d"))
            {
                fontName = line.trim().startsWith("~ht") ? "黑体" : null;
                int size = Integer.parseInt(line.trim().substring(3));
                fontSize = size > 0 ? size : FONT_SIZE;
                continue;
            }
            try
            {
                parseLine(line, page, y, columnPics);
            } catch (RuntimeException e)
            {
                // The number counts print lines from the top of the current page, not of the whole
                // string.
                throw new AppException("打印内容第" + (lineNo + 1) + "行的命令参数不正确：" + e.getMessage());
            }
            lineNo++;
            // Line height grows with the font: at 12 pt the scale is 12/9, so the next line is 20
            // px lower instead of 15.
            y += LINE_HEIGHT * scale();
        }
        // TxtPrintFactory ends each page with ~chpg: a break with nothing after it opens no page
        pageCount = page > 0 && lineNo == 0 ? page : page + 1;
    }

    private void readColumnPicsChecked(String json, HashMap<String, String> columnPics) throws AppException
    {
        try
        {
            readColumnPics(json, columnPics);
        } catch (RuntimeException e)
        {
            throw new AppException("列图片配置不正确：" + e.getMessage());
        }
    }

    private void readColumnPics(String json, HashMap<String, String> columnPics) throws AppException
    {
        // Expects an array of objects whose base64s_map value is itself a JSON object string
        // mapping placeholder keys to images; objects without it are skipped, and a key seen again
        // overwrites the earlier image.
        JSONArray infos = new JSONArray(json);
        for (int i = 0; i < infos.length(); i++)
        {
            String map = infos.getJSONObject(i).optString("base64s_map");
            if (map == null || "".equals(map))
                continue;
            JSONObject o = new JSONObject(map);
            for (Object key : o.keySet())
                columnPics.put((String) key, o.optString((String) key));
        }
    }

    /** 当前字号相对默认字号的放大比例 */
    private double scale()
    {
        return (double) fontSize / FONT_SIZE;
    }

    /**
     * Scans one line character by character, keeping col as the display column and gathering plain
     * characters in text until a command or {cp:...} placeholder interrupts the run.
     */
    private void parseLine(String line, int page, double y, HashMap<String, String> columnPics) throws AppException
    {
        StringBuilder text = new StringBuilder();
        int col = 0;
        int textCol = 0;
        int i = 0;
        while (i < line.length())
        {
            String command = commandAt(line, i);
            // A {cp: with no later closing brace gives -1 and is printed as ordinary text.
            int cpEnd = line.startsWith("{cp:", i) ? line.indexOf('}', i) : -1;
            if (command != null || cpEnd > 0)
            {
                // Pending text is flushed first so it keeps its own start column.
                addText(text, page, textCol, y);
                Item item = new Item();
                item.page = page;
                // col is not advanced past the command, so text after it starts at the same x; at
                // the default size col 10 gives x = 20 + 10*6 = 80.
                item.x = MARGIN + col * CHAR_WIDTH * scale();
                item.y = y;
                if (command != null)
                {
                    int end = line.indexOf('}', i);
                    // The JSON runs from the opening brace to the first closing brace, e.g.
                    // #BarCode{"value":"A1"} parses {"value":"A1"}.
                    JSONObject o = new JSONObject(line.substring(i + command.length(), end + 1));
                    item.type = command.substring(1).toUpperCase();
                    item.value = o.optString("value");
                    // Default sizes, not scaled by the font: QR code 60x60 px, barcode 160x30 px,
                    // picture 30x30 px; width and height in the JSON override them.
                    double size = "QRCODE".equals(item.type) ? 4 * LINE_HEIGHT : LINE_HEIGHT * 2;
                    item.w = o.optDouble("width", "BARCODE".equals(item.type) ? 160 : size);
                    item.h = o.optDouble("height", size);
                    i = end + 1;
                } else
                {
                    item.type = "PIC";
                    item.value = columnPics.get(line.substring(i + 4, cpEnd));
                    item.w = LINE_HEIGHT * 2;
                    item.h = LINE_HEIGHT;
                    i = cpEnd + 1;
                    // A key missing from the map drops the placeholder without printing anything.
                    if (item.value == null)
                        continue;
                }
                items.add(item);
                continue;
            }
            char c = line.charAt(i);
            // textCol records where the current text run starts.
            if (text.length() == 0)
                textCol = col;
            text.append(c);
            col += AbsolutePrintUtil.isChinese(c) ? 2 : 1;
            i++;
        }
        addText(text, page, textCol, y);
    }

    /**
     * Returns the command starting at i, or null; a closing brace somewhere after i is required.
     */
    private static String commandAt(String line, int i)
    {
        for (String command : COMMANDS)
            if (line.startsWith(command + "{", i) && line.indexOf('}', i) > 0)
                return command;
        return null;
    }

    /**
     * Always empties the builder, so calling it with nothing collected adds no item.
     */
    private void addText(StringBuilder text, int page, int textCol, double y)
    {
        String s = text.toString();
        text.setLength(0);
        // Leading spaces are cut but counted into x, so "  abc " at textCol 4 gives x = 20 + 6*6 =
        // 56 and width 3*6 = 18 at the default font.
        int lead = 0;
        while (lead < s.length() && s.charAt(lead) == ' ')
            lead++;
        s = s.substring(lead).replaceAll("\\s+$", "");
        if (s.isEmpty())
            return;
        Item item = new Item();
        item.type = "TEXT";
        item.page = page;
        item.x = MARGIN + (textCol + lead) * CHAR_WIDTH * scale();
        item.y = y;
        item.w = columns(s) * CHAR_WIDTH * scale();
        item.h = LINE_HEIGHT * scale();
        item.value = s;
        // The font in force now is stored on the item, so later font lines don't change it.
        item.fontSize = fontSize;
        item.fontName = fontName;
        items.add(item);
    }

    private static int columns(String s)
    {
        int n = 0;
        for (int i = 0; i < s.length(); i++)
            n += AbsolutePrintUtil.isChinese(s.charAt(i)) ? 2 : 1;
        return n;
    }

    /**
     * Backslashes are doubled first so those added by later replacements aren't doubled again; <
     * becomes \x3c so a value holding </script> cannot end a surrounding script element.
     */
    private static String js(String s)
    {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c").replace("\r", "").replace("\n", "\\n") + "\"";
    }

    private static String html(String s)
    {
        // Ampersand goes first so the entities added afterwards aren't escaped twice.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Raw base64 is taken to be PNG; a value already starting with data: is used unchanged.
     */
    private static String imgSrc(String value)
    {
        return value.startsWith("data:") ? value : "data:image/png;base64," + value;
    }

    /**
     * 生成LODOP打印命令（使用前页面需引入LODOP控件，命令中以this.LODOP引用）
     */
    public String genLodopCommand() throws AppException
    {
        // The script sets the default font and size up front, so a text item adds styles only
        // where it differs.
        StringBuilder sb = new StringBuilder();
        sb.append("this.LODOP.PRINT_INIT(\"\");");
        sb.append("this.LODOP.SET_PRINT_PAGESIZE(1,0,0,\"A4\");");
        sb.append("this.LODOP.SET_PRINT_STYLE(\"FontName\",\"宋体\");");
        sb.append("this.LODOP.SET_PRINT_STYLE(\"FontSize\"," + FONT_SIZE + ");");
        if (backGroundPic != null)
            sb.append("this.LODOP.ADD_PRINT_SETUP_BKIMG(" + js("<img src='" + imgSrc(backGroundPic) + "'>") + ");");
        int page = 0;
        for (Item item : items)
        {
            // Items come in page order, so NEWPAGE is emitted once per page boundary as item pages
            // go up.
            while (page < item.page)
            {
                sb.append("this.LODOP.NEWPAGE();");
                page++;
            }
            // LODOP positions are top, left, width, height, truncated to whole pixels.
            String pos = (int) item.y + "," + (int) item.x + "," + (int) item.w + "," + (int) item.h + ",";
            if ("TEXT".equals(item.type))
            {
                sb.append("this.LODOP.ADD_PRINT_TEXT(" + pos + js(item.value) + ");");
                if (item.fontName != null)
                    sb.append("this.LODOP.SET_PRINT_STYLEA(0,\"FontName\"," + js(item.fontName) + ");");
                if (item.fontSize != FONT_SIZE)
                    sb.append("this.LODOP.SET_PRINT_STYLEA(0,\"FontSize\"," + item.fontSize + ");");
            } else if ("BARCODE".equals(item.type))
                sb.append("this.LODOP.ADD_PRINT_BARCODE(" + pos + "\"128Auto\"," + js(item.value) + ");");
            else if ("QRCODE".equals(item.type))
                sb.append("this.LODOP.ADD_PRINT_BARCODE(" + pos + "\"QRCode\"," + js(item.value) + ");");
            else
                sb.append("this.LODOP.ADD_PRINT_IMAGE(" + pos + js("<img src='" + imgSrc(item.value) + "'>") + ");");
        }
        // Adds breaks for trailing pages with no items, so the script spans pageCount pages.
        while (page < pageCount - 1)
        {
            sb.append("this.LODOP.NEWPAGE();");
            page++;
        }
        return sb.toString();
    }

    /**
     * 生成html预览内容，每页一个div，内容按绝对位置放置
     */
    public String genPreviewHTML() throws AppException
    {
        // Each page is an A4-sized div, and the item list is scanned once per page.
        StringBuilder sb = new StringBuilder();
        for (int page = 0; page < pageCount; page++)
        {
            sb.append("<div class=\"dw-sprinter-page\" style=\"position:relative;width:" + (int) PAGE_WIDTH + "px;height:"
                    + (int) PAGE_HEIGHT + "px;background:#fff;margin:0 auto 10px auto;font-family:宋体,SimSun,monospace;font-size:"
                    + FONT_SIZE + "pt;\">");
            if (backGroundPic != null)
                sb.append("<img src=\"" + imgSrc(backGroundPic) + "\" style=\"position:absolute;left:0;top:0;width:100%;height:100%;\">");
            for (Item item : items)
            {
                if (item.page != page)
                    continue;
                String style = "position:absolute;left:" + (int) item.x + "px;top:" + (int) item.y + "px;";
                // Barcodes and QR codes aren't drawn in the preview; they show as bordered boxes
                // holding their value as text.
                if ("TEXT".equals(item.type))
                    sb.append("<span style=\"" + style + "white-space:pre;" + (item.fontName != null ? "font-family:" + item.fontName + ",SimHei,sans-serif;" : "")
                            + (item.fontSize != FONT_SIZE ? "font-size:" + item.fontSize + "pt;" : "") + "\">" + html(item.value) + "</span>");
                else if ("PIC".equals(item.type))
                    sb.append("<img src=\"" + html(imgSrc(item.value)) + "\" style=\"" + style + "width:" + (int) item.w + "px;height:" + (int) item.h + "px;\">");
                else
                    sb.append("<div class=\"dw-sprinter-" + item.type.toLowerCase() + "\" style=\"" + style + "width:" + (int) item.w + "px;height:"
                            + (int) item.h + "px;border:1px solid #000;overflow:hidden;\">" + html(item.value) + "</div>");
            }
            sb.append("</div>");
        }
        return sb.toString();
    }

    /**
     * 生成pdf。模板名称不为空时，按sep.printingtemplate中该模板的验证码位置(yzmx,yzmy)和章位置(zx,zy,zlbbh)
     * 在最后一页上记下定位点，以json数组存入pdf文档信息的dw-points项，供签章使用。
     *
     * @param mbmc 模板名称
     */
    public byte[] genPdfByteArray(String mbmc) throws AppException
    {
        try
        {
            List<AbstractPoint> points = getPoints(mbmc);
            float k = 0.75f; // 像素到磅
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Zero margins, so positions come only from the item coordinates.
            Document document = new Document(PageSize.A4, 0, 0, 0, 0);
            PdfWriter writer = PdfWriter.getInstance(document, out);
            if (mbmc != null && !"".equals(mbmc))
                document.addTitle(mbmc);
            if (!points.isEmpty())
            {
                JSONArray a = new JSONArray();
                for (AbstractPoint p : points)
                    a.put(new JSONObject(p.toJSON()));
                // Each point's toJSON string is parsed back into an object so the header holds one
                // JSON array.
                document.addHeader("dw-points", a.toString());
            }
            document.open();
            BaseFont font = pdfFont();
            float height = PageSize.A4.getHeight();
            for (int page = 0; page < pageCount; page++)
            {
                // open() creates the first page, so new pages start only from the second.
                if (page > 0)
                    document.newPage();
                PdfContentByte cb = writer.getDirectContent();
                if (backGroundPic != null)
                {
                    // A data: prefix is cut up to the comma before base64 decoding; the image is
                    // stretched over the whole page.
                    Image bg = Image.getInstance(SecUtil.base64Decode(backGroundPic.startsWith("data:") ? backGroundPic.substring(backGroundPic.indexOf(',') + 1) : backGroundPic));
                    bg.scaleAbsolute(PageSize.A4.getWidth(), height);
                    bg.setAbsolutePosition(0, 0);
                    cb.addImage(bg);
                }
                for (Item item : items)
                {
                    if (item.page != page)
                        continue;
                    float x = (float) item.x * k;
                    // PDF y runs up from the bottom edge, so y = 35 px becomes 842 - 35*0.75 =
                    // 815.75 pt.
                    float top = height - (float) item.y * k;
                    float w = (float) item.w * k;
                    float h = (float) item.h * k;
                    if ("TEXT".equals(item.type))
                    {
                        // 逐字放置，保持与打印命令相同的列位置
                        cb.beginText();
                        cb.setFontAndSize(font, item.fontSize);
                        float cx = x;
                        for (int i = 0; i < item.value.length(); i++)
                        {
                            char c = item.value.charAt(i);
                            // The baseline sits one font size below the item top.
                            cb.setTextMatrix(cx, top - item.fontSize);
                            cb.showText(String.valueOf(c));
                            // Advances by the same column width addText used, keeping x in line
                            // with the other outputs: at 9 pt a Chinese character moves 2*6*0.75 =
                            // 9 pt, others 4.5 pt.
                            cx += (AbsolutePrintUtil.isChinese(c) ? 2 : 1) * (float) CHAR_WIDTH * item.fontSize / FONT_SIZE * k;
                        }
                        cb.endText();
                    } else if ("BARCODE".equals(item.type))
                    {
                        Barcode128 code = new Barcode128();
                        code.setCode(item.value);
                        Image img = code.createImageWithBarcode(cb, null, null);
                        img.scaleAbsolute(w, h);
                        img.setAbsolutePosition(x, top - h);
                        cb.addImage(img);
                    } else if ("QRCODE".equals(item.type))
                    {
                        BitMatrix m = new QRCodeWriter().encode(item.value, BarcodeFormat.QR_CODE, 0, 0);
                        // Square cells sized so the whole matrix fits the smaller side, e.g. the
                        // default 45 pt QR box and a 30-module matrix give 1.5 pt cells.
                        float cell = Math.min(w, h) / m.getWidth();
                        for (int r = 0; r < m.getHeight(); r++)
                            for (int c = 0; c < m.getWidth(); c++)
                                if (m.get(c, r))
                                    cb.rectangle(x + c * cell, top - (r + 1) * cell, cell, cell);
                        // All dark modules form one path, filled in a single call.
                        cb.fill();
                    } else
                    {
                        String v = item.value.startsWith("data:") ? item.value.substring(item.value.indexOf(',') + 1) : item.value;
                        Image img = Image.getInstance(SecUtil.base64Decode(v));
                        img.scaleAbsolute(w, h);
                        img.setAbsolutePosition(x, top - h);
                        cb.addImage(img);
                    }
                }
            }
            document.close();
            return out.toByteArray();
        } catch (AppException e)
        {
            // An AppException passes through as is; any other failure, from image decoding to QR
            // encoding, is wrapped.
            throw e;
        } catch (Exception e)
        {
            throw new AppException(e);
        }
    }

    /**
     * 中文字体（iText亚洲字体包）不在类路径上时用Helvetica，此时中文字符印不出
     */
    private static BaseFont pdfFont() throws Exception
    {
        try
        {
            return BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
        } catch (Exception e)
        {
            return BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
        }
    }

    /**
     * Uses the first row for the template; an empty name or no matching row gives an empty list.
     */
    private List<AbstractPoint> getPoints(String mbmc) throws AppException
    {
        List<AbstractPoint> points = new ArrayList<AbstractPoint>();
        if (mbmc == null || "".equals(mbmc))
            return points;
        Sql sql = new Sql();
        sql.setSql(" select a.yzmx, a.yzmy, a.zlbbh, a.zx, a.zy from sep.printingtemplate a where a.mbmc = ? ");
        sql.setString(1, mbmc);
        DataStore ds = sql.executeQuery();
        if (ds.rowCount() == 0)
            return points;
        // The check-code point needs both coordinates; the seal point also needs a non-empty
        // zlbbh. Both take pageCount, the last page counted from one.
        if (ds.getObject(0, "yzmx") != null && ds.getObject(0, "yzmy") != null)
        {
            YZMPoint p = new YZMPoint();
            p.setPageNum(pageCount);
            p.setZx(ds.getDouble(0, "yzmx"));
            p.setZy(ds.getDouble(0, "yzmy"));
            points.add(p);
        }
        String zlbbh = ds.getString(0, "zlbbh");
        if (zlbbh != null && !"".equals(zlbbh) && ds.getObject(0, "zx") != null && ds.getObject(0, "zy") != null)
        {
            JGPoint p = new JGPoint();
            p.setPageNum(pageCount);
            p.setZx(ds.getDouble(0, "zx"));
            p.setZy(ds.getDouble(0, "zy"));
            p.setZlbbh(zlbbh);
            points.add(p);
        }
        return points;
    }
}

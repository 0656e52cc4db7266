/*
 * Renders a print template, looked up by institution number and format name through
 * PrintFormatGetterFactory, using the parameters in para and the data set in printDS. Txt
 * templates pass through genTxtPrintMiddleResult, which fills TxtPrintFactory and flattens the
 * result into one line of print commands. AbsolutePositionPrint then turns that line into PDF
 * bytes, a command string with an HTML preview, or plain text once the image commands are removed.
 * Jasper templates are compiled, filled and exported to GBK HTML instead. Many outputs end with an
 * "<!--dw-mbmc:name-->" marker carrying the template name, which the resolve methods strip again.
 * para, printDS and printBackground persist across calls until clear(), so set them up before
 * calling any print method.
 */
package com.solvovex.framework.smartPrinter;

import com.solvovex.apps.process.component.material.sig.SigUtil;
import com.solvovex.apps.process.component.material.sig.SigUtilFactory;
import com.solvovex.framework.dwPrint.PrintUtil;
import com.solvovex.framework.dwPrint.TxtPrintFactory;
import com.solvovex.framework.dwPrint.absoultePrint.AbsolutePositionPrint;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.Sql;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.io.IOUtils;

/**
 * 一个简洁易用的打印封装类
 * <p>使用方法：
 * 1. 构造SPrinter对象
 * 2. putPara放入参数
 * 3. putDataStore放入子报表
 * 4. 调用print方法
 */
public class SPrinter {

    /**
     * 设置是否打印背景图
     */
    public void setPrintBackground(boolean printBackground) {
        // Read by printWithJasperModel, which passes every template picture as a report parameter,
        // and by genTxtPrintMiddleResult, which turns one picture into a background command;
        // defaults to false.
        this.printBackground = printBackground;
    }

    /**
     * 置入相应的打印参数。DataStore类型的值按子报表数据处理。
     */

    public void putPara(String key, Object value) {
        // A DataStore value never reaches para and its key is ignored: it replaces printDS. This
        // routing is what lets the txt paths reject DataStore values found in para.
        if (value instanceof DataStore) {
            putDataStore((DataStore) value);
        } else {
            para.put(key, value);
        }
    }

    /**
     * 设置子报表数据
     */
    public void putDataStore(DataStore pds) {
        // Replaces rather than merges, so a printer holds one data set and the last call wins.
        printDS = pds;
    }

    /**
     * para is emptied in place, while printDS is replaced with an empty DataStore rather than
     * nulled, so the later rowCount() checks still work.
     */
    public void clear() {
        if (null != para) {
            para.clear();
        }
        if (null != printDS) {
            printDS = new DataStore();
        }
    }

    /**
     *
     * @param pBiz 机构编号
     * @param pgsmc 格式名称
     * @return byte[] pdf对应byte[]
     * @throws Exception
     *             打印操作异常
     */
    public  byte[] printAsPdf(String pBiz,String pgsmc) throws Exception {
        // Defaults to printing the header and the footer on every page.
        return printAsPdf(pBiz, pgsmc, true, true);
    }

    /**
     * 返回pdf的文件流
     *
     * @param pBiz 机构编号
     * @param pgsmc 格式名称
     * @return byte[] pdf对应byte[]
     * @throws Exception
     *             打印操作异常
     */
    public  byte[] printAsPdf(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception {
        // Both keys are checked before any template lookup, so a blank argument fails with an
        // AppException instead of a lookup error.
        if (pBiz == null || pBiz.isEmpty()) {
            throw new AppException("传入的pBiz为空，请检查！");
        }

        if (null == pgsmc || "".equals(pgsmc)) {
            throw new AppException("传入的打印格式名称为空，请检查！");
        }
        // The middle result here carries no template-name marker; the name is looked up separately
        // and handed to genPdfByteArray.
        String txtStr=genTxtPrintMiddleResult(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
        AbsolutePositionPrint absolutePositionPrint=new AbsolutePositionPrint(txtStr);
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        return absolutePositionPrint.genPdfByteArray(mbmc);
    }

    /**
     * 返回pdf的文件流
     *
     * @param txtPrintMiddleResult txt类型的打印中间结果(包含模板名称注释)
     *                             "<!--dw-mbmc:"和"-->"之间存储模板名称
     * @return byte[] pdf对应byte[]
     * @throws AppException
     */
    public  byte[] resolveTxtStrToPdf(String txtPrintMiddleResult) throws AppException {
        if (txtPrintMiddleResult == null || "".equals(txtPrintMiddleResult)) {
            throw new AppException("入参【txtPrintMiddleResult】为空，请检查!");
        }
        // The non-greedy pattern removes every marker, e.g. "X<!--dw-mbmc:A-->" becomes "X". The
        // name is discarded and genPdfByteArray receives an empty template name.
        txtPrintMiddleResult = txtPrintMiddleResult.replaceAll("<!--dw-mbmc:.*?-->", "");
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtPrintMiddleResult);
        return absolutePositionPrint.genPdfByteArray("");
    }

    public byte[] printAsPdfAndSig(String pBiz, String dygsmc, String zbs) throws Exception {
        // Defaults to printing the header and the footer on every page.
        return printAsPdfAndSig(pBiz, dygsmc, zbs, true, true);
    }

    /**
     * @param zbs 此参数为章标识
     * @return 模板配置了章类别编号时按模板签章，否则按章标识签章，返回签章后的pdf内容
     * @throws Exception
     */
    public byte[] printAsPdfAndSig(String pBiz, String dygsmc, String zbs, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws Exception {
        // All three keys are required up front, even though zbs is only used when the template has
        // no stamp category number.
        if (pBiz == null || pBiz.isEmpty()) {
            throw new AppException("传入的经办机构编号pBiz为空，请检查！");
        }
        if (null == dygsmc || "".equals(dygsmc)) {
            throw new AppException("传入的打印格式名称dygsmc为空，请检查！");
        }
        if (zbs == null || zbs.isEmpty()) {
            throw new AppException("传入的章标识zbs为空，请检查！");
        }

        // The PDF is produced first, and then exactly one of the two signing calls below is
        // applied to it.
        byte[] pdfBlob = printAsPdf(pBiz, dygsmc, printHeaderForEachPage, printFooterForEachPage);

        String zlbbh = "";//章类别编号
        // The template name resolved from pBiz and dygsmc is the key for the printing-template
        // lookup; only the zlbbh column of the first row is read.
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, dygsmc);

        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        sqlBF.setLength(0);
        sqlBF.append(" select a.yzmx, a.yzmy, a.zlbbh, a.zx, a.zy ");
        sqlBF.append("   from sep.printingtemplate a ");
        sqlBF.append("  where a.mbmc = ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, mbmc);

        DataStore dsPdf = sql.executeQuery();

        // A non-empty zlbbh signs through the SigUtilFactory instance using the format name. With
        // no row, or a null or empty zlbbh, the check at the following branch signs with zbs
        // instead, so each PDF is signed once.
        if (dsPdf.rowCount() > 0) {
            zlbbh = dsPdf.getString(0, "zlbbh");
            if (zlbbh != null && !"".equals(zlbbh)) {
                pdfBlob = SigUtilFactory.getInstance().SigPdf(pBiz, pdfBlob, dygsmc);
            }
        }

        if (zlbbh == null || "".equals(zlbbh)) {
            pdfBlob = SigUtil.sigPdf(pBiz, pdfBlob, zbs);
        }
        return pdfBlob;
    }

    /**
     * 该打印接口不返回pdf文件,打印模板允许指定txt和jasper两种类型
     *
     * @param pBiz
     * @return String 打印内容
     * @throws AppException
     */
    public String print(String pBiz, String pgsmc) throws AppException {
        // Defaults to printing the header and the footer on every page.
        return print(pBiz, pgsmc, true, true);
    }

    public String print(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {

        // The template type is looked up from the template name: "01" selects the Jasper path and
        // "02" the txt path. The header and footer flags only reach the txt path.
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        String mblx = PrintFormatGetterFactory.getPrintFormatGetter().getFormatType(mbmc);

        if ("01".equals(mblx)) {
            return printWithJasperModel(pBiz, pgsmc);
        } else if ("02".equals(mblx)) {
            return printWithTxtModel(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
        } else {
            throw new AppException("模板[" + pgsmc + "]配置的模板类型[" + mblx + "]不正确，请检查（01:jasper模板; 02:txt模板）。");
        }

    }

    /**
     * 根据机构编号和打印格式名称进行打印,输出jasper导出的Html内容。
     *
     * @param pBiz
     * @param pgsmc
     * @return
     * @throws AppException
     */
    private String printWithJasperModel(String pBiz, String pgsmc) throws AppException {
        // Every exception, including the AppException raised inside for a missing format, is
        // rethrown wrapped in a new AppException.
        try {

            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);

            // Maps picture names to picture contents for this template; it is fetched even when
            // printBackground is false because its keys drive the cleanup after export.
            HashMap<String, Object> bgPicMap = PrintFormatGetterFactory.getPrintFormatGetter().getPicture(mbmc);

            InputStream printFomat = PrintFormatGetterFactory.getPrintFormatGetter().getFormat(mbmc);
            if (printFomat == null) {
                throw new AppException("打印格式名称为【" + pgsmc + "】，机构编号为【" + pBiz + "】的单据时，未找到相应的打印格式，请联系运维人员解决此问题");
            }
            // DataStoreLoader adapts printDS so JasperReports can use it as a data source.
            DataStoreLoader dataStoreLoader = new DataStoreLoader(printDS);
            ByteArrayOutputStream ouputStream = new ByteArrayOutputStream();
            // 如果存在背景图
            if (printBackground) {
                // Each picture goes into para under its picture name and overwrites any caller
                // parameter with the same key for the duration of the fill.
                Iterator<String> iter = bgPicMap.keySet().iterator();
                while (iter.hasNext()) {
                    String tpmc = iter.next();
                    Object tpnr = bgPicMap.get(tpmc);
                    para.put(tpmc, tpnr);
                }
            }

            // The template stream is compiled on every call; no compiled report is kept between
            // calls.
            JasperReport jasperReport = JasperCompileManager.compileReport(printFomat);

            JasperPrint jasperPrint;
            // With no rows, JREmptyDataSource supplies a single empty record so the report still
            // fills from parameters alone.
            if (0 == dataStoreLoader.rowCount()) {
                jasperPrint = JasperFillManager.fillReport(jasperReport, para, new JREmptyDataSource());
            } else {
                jasperPrint = JasperFillManager.fillReport(jasperReport, para, dataStoreLoader);
            }
            net.sf.jasperreports.engine.export.JRHtmlExporter htmlExporter = new net.sf.jasperreports.engine.export.JRHtmlExporter();
            htmlExporter.setParameter(net.sf.jasperreports.engine.JRExporterParameter.JASPER_PRINT, jasperPrint);
            htmlExporter.setParameter(net.sf.jasperreports.engine.JRExporterParameter.OUTPUT_STREAM, ouputStream);
            // GBK is used here, for the appended marker, and for decoding at the end, so the bytes
            // round-trip to the same characters.
            htmlExporter.setParameter(net.sf.jasperreports.engine.JRExporterParameter.CHARACTER_ENCODING, "GBK");
            htmlExporter.exportReport();

            // 在返回的打印字符串末尾附加模板名称
            String formatName = "<!--dw-mbmc:" + mbmc + "-->";
            try {
                ouputStream.write(formatName.getBytes("GBK"));
            } catch (IOException e) {
                throw new AppException("打印模板追加模板名称出错");
            }

            // 删除临时存放背景图的map项
            Iterator<String> iter = bgPicMap.keySet().iterator();
            while (iter.hasNext()) {
                String tpmc = iter.next();
                para.remove(tpmc);
            }

            // Returns the HTML followed directly by the template-name marker.
            return new String(ouputStream.toByteArray(), "GBK");
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * Produces the command string, then the HTML preview wrapped in begin/end markers, then the
     * template-name marker, the same layout resolveTxtStrToHTML returns.
     */
    private String printWithTxtModel(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        String txtMiddleResult = genTxtPrintMiddleResult(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
        /**
         *待解析的打印命令字符串,使用之前需要先在页面引入LODOP控件
         */
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtMiddleResult);
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        /**
         * 由打印命令字符串转换成的html预览内容
         */
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";
        /**
         * 模板名称
         * */
        String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
        String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";
        return lodopCommandStr + htmlPreviewStr + mbmcTail;

    }

    /**
     * 由该函数实现打印模板内容文本到TxtPrintFactory需要的字符串的格式转换（即DataStore的expToString）。
     *
     * @param mbStr 模板的内容
     * @return
     * @throws AppException
     */
    private String genMBNRByTxtModel(String mbStr) throws AppException, BusinessException {

        // Lines split on CRLF or LF. "#eoh", "#eob" and "#eot" must each appear once, in that
        // order, and divide the lines into sections h, b, t and c. Each row stores its section, a
        // per-section sequence number and the line text. Example: "A\n#eoh\nB\nC\n#eob\n#eot\nD"
        // gives (h,1,A), (b,1,B), (b,2,C), (c,1,D).
        String[] printFormat = mbStr.split("(\r\n)|(\n)");
        DataStore reportDs = new DataStore();
        reportDs.clear();
        // Column types: wz, jgtz and gs are strings, and xh is numeric. jgtz is always written as
        // "".
        reportDs.setTypeList("wz:s,jgtz:s,xh:n,gs:s");

        int count = printFormat.length;
        String current = "#eoh";
        String wz = "h";
        int xh = 1;
        int reportKeyCount = 0;
        String gs;
        for (int vi = 0; vi < count; vi++) {
            gs = printFormat[vi];
            if (gs == null) {
                gs = "";
            }
            // current holds the only keyword accepted next. A keyword out of order, such as "#eob"
            // before "#eoh", or a repeated one, fails the equality check and throws.
            if ("#eoh".equals(gs)) {
                if (!gs.equals(current)) {
                    throw new BusinessException("打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!");
                }
                current = "#eob";
                wz = "b";
                // The sequence number restarts at 1 in each section.
                xh = 1;
                reportKeyCount++;
            } else if ("#eob".equals(gs)) {
                if (!gs.equals(current)) {
                    throw new BusinessException("打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!");
                }
                current = "#eot";
                wz = "t";
                xh = 1;
                reportKeyCount++;
            } else if ("#eot".equals(gs)) {
                if (!gs.equals(current)) {
                    throw new BusinessException("打印格式的内容编辑错误，关键字顺序错误，请正确编辑后再保存!");
                }
                current = "###";
                wz = "c";
                xh = 1;
                reportKeyCount++;
            } else if (current == "###") {
                if (gs.equals(""))
                    continue;
                reportDs.addRow();
                reportDs.put(reportDs.rowCount() - 1, "wz", wz);
                reportDs.put(reportDs.rowCount() - 1, "jgtz", "");
                reportDs.put(reportDs.rowCount() - 1, "xh", xh);
                reportDs.put(reportDs.rowCount() - 1, "gs", gs);
                xh++;
            } else {
                reportDs.addRow();
                reportDs.put(reportDs.rowCount() - 1, "wz", wz);
                reportDs.put(reportDs.rowCount() - 1, "jgtz", "");
                reportDs.put(reportDs.rowCount() - 1, "xh", xh);
                reportDs.put(reportDs.rowCount() - 1, "gs", gs);
                xh++;
            }
        }

        // Each keyword can increment the count at most once, so a count below 3 means at least one
        // keyword is missing.
        if (reportKeyCount < 3) {
            throw new BusinessException("打印格式的内容编辑错误，表示打印头部、循环体、尾部的关键字不符合打印格式规范，请正确编辑后再保存!");
        }

        // The serialized text is what TxtPrintFactory takes as its template in the public
        // printWithTxtModel.
        return reportDs.expToString();
    }

    /**
     * @param txt
     * @return string LODOP打印命令及html预览内容
     */
    public String printWithTxtModel(String txt, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        // Takes raw template text instead of looking it up. No background picture is added and no
        // template-name marker is appended.
        String txtMiddleResult = "";
        try {
            TxtPrintFactory tpf = new TxtPrintFactory(genMBNRByTxtModel(txt),printHeaderForEachPage,printFooterForEachPage);

            // 放入参数
            for (String paraName : para.keySet()) {
                Object paraValue = para.get(paraName);
                if (paraValue instanceof DataStore) {
                    throw new AppException("不能使用Sprinter对象的putPara接口设置DataStore类型参数，应使用putDataStore接口，请检查!");
                }
                // Null values and empty strings are skipped, and every other value is passed as
                // its toString() text.
                if (paraValue == null || "".equals(paraValue)) {
                    continue;
                }
                tpf.putValue(paraName, paraValue.toString());
            }

            // 放入数据
            if (printDS.rowCount() !=0) {
                tpf.printDw(printDS, 0, printDS.rowCount());
            }

            String txtToPrint = PrintUtil.stringArrayToString(tpf.getResult());

            String txtPrintBackGroudStr = "";

            // The background prefix is always empty on this path; CR and LF are stripped so the
            // result is one line.
            txtMiddleResult = (txtPrintBackGroudStr + txtToPrint).replaceAll("(\\r\\n)|(\\n)", "");

        } catch (Exception ex) {
            throw new AppException(ex);
        }
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtMiddleResult);
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";
        return lodopCommandStr + htmlPreviewStr;

    }

    /**
     * Reads the template as GBK and closes the stream in finally. An empty template returns ""
     * before any parameters or data are applied.
     */
    private String genTxtPrintMiddleResult(String pBiz, String pgsmc,boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException{
        try {
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);

            HashMap<String, Object> bgPicMap = PrintFormatGetterFactory.getPrintFormatGetter().getPicture(mbmc);

            InputStream printFomat = PrintFormatGetterFactory.getPrintFormatGetter().getFormat(mbmc);
            if (printFomat == null) {
                throw new AppException("打印格式名称为【" + pgsmc + "】，机构编号为【" + pBiz + "】的单据时，未找到相应的打印格式，请联系运维人员解决此问题");
            }

            String filecontent;
            try {
                filecontent = new String(IOUtils.toByteArray(printFomat), "GBK");
            } finally {
                printFomat.close();
            }
            if (filecontent == null || "".equals(filecontent)) {
                return "";
            }

            TxtPrintFactory tpf = new TxtPrintFactory(filecontent,printHeaderForEachPage,printFooterForEachPage);

            // 放入参数
            for (String paraName : para.keySet()) {
                Object paraValue = para.get(paraName);
                if (paraValue instanceof DataStore) {
                    throw new AppException("不能使用Sprinter对象的putPara接口设置DataStore类型参数，应使用putDataStore接口，请检查!");
                }
                if (paraValue == null || "".equals(paraValue)) {
                    continue;
                }
                tpf.putValue(paraName, paraValue.toString());
            }

            // 放入数据
            if (printDS.rowCount() !=0) {
                // Rows 0 to rowCount() of printDS are passed only when the data set is non-empty.
                tpf.printDw(printDS, 0, printDS.rowCount());
            }

            String txtToPrint = PrintUtil.stringArrayToString(tpf.getResult());

            String txtPrintBackGroudStr = "";
            // 如果存在背景图，取第一张作为背景
            if (printBackground) {
                Iterator<String> iter = bgPicMap.keySet().iterator();
                if (iter.hasNext()) {
                    String tpmc = iter.next();
                    Object tpnr = bgPicMap.get(tpmc);
                    if (tpnr instanceof InputStream) {
                        InputStream tpnrStream = (InputStream) tpnr;
                        try {
                            byte[] buffer = IOUtils.toByteArray(tpnrStream);
                            String base64Img = SecUtil.base64Encode(buffer);
                            // The background is emitted as "#BackGroundPic{base64}~n", which
                            // printTxtModelAsTxtStr later strips by these delimiters.
                            txtPrintBackGroudStr += "#BackGroundPic{" + base64Img + "}~n";
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            tpnrStream.close();
                        }
                    }
                }
            }

            // The background command is placed first, then all CR and LF are removed, e.g.
            // "a\r\nb\nc" becomes "abc".
            return (txtPrintBackGroudStr + txtToPrint).replaceAll("(\\r\\n)|(\\n)", "");
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，返回字符串格式的打印内容
     */
    public String printTxtModelAsTxtStr(String pBiz, String pgsmc) throws AppException {
        try {
            return printTxtModelAsTxtStr(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    public String printTxtModelAsTxtStr(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            // Each pass removes the first command kind found, checked in the order #BarCode,
            // #QRCode, #PIC, #BackGroundPic, and repeats until none remain. "#BackGroundPic" does
            // not contain "#PIC", so the two checks do not overlap. Example:
            // "x#BarCode{a}y#BarCode{a}z" becomes "xyz" in one pass, and the next pass returns it.
            String oneLine = genTxtPrintMiddleResult(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
            boolean found = true;
            // 逐个去除条码、二维码、图片和背景图命令
            while (found) {
                found = false;
                if (oneLine.indexOf("#BarCode") != -1) {
                    found = true;
                    // The end of the command is the first "}" after the command start. Each pass
                    // removes all occurrences of one command text.
                    String jsonPara = oneLine.substring(oneLine.indexOf("#BarCode") + "#BarCode".length(),
                            oneLine.indexOf("}", oneLine.indexOf("#BarCode")) + 1);
                    if (oneLine.indexOf("#BarCode" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#BarCode" + jsonPara, "");
                    }
                } else if (oneLine.indexOf("#QRCode") != -1) {
                    found = true;
                    String jsonPara = oneLine.substring(oneLine.indexOf("#QRCode") + "#QRCode".length(),
                            oneLine.indexOf("}", oneLine.indexOf("#QRCode")) + 1);
                    if (oneLine.indexOf("#QRCode" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#QRCode" + jsonPara, "");
                    }

                } else if (oneLine.indexOf("#PIC") != -1) {
                    found = true;
                    // The removed span runs from "#PIC" to the first "}" after it, and every
                    // identical occurrence is removed. A command with no "}" after it makes
                    // substring throw, which surfaces as an AppException.
                    oneLine = oneLine.replace(oneLine.substring(oneLine.indexOf("#PIC"), oneLine.indexOf("}", oneLine.indexOf("#PIC")) + 1),
                            "");
                } else if (oneLine.indexOf("#BackGroundPic") != -1) {
                    found = true;
                    // The end is the first "}~n" anywhere in the string, not searched from the
                    // command start; adding 3 keeps the delimiter in the removed text.
                    String jsonPara = oneLine.substring(oneLine.indexOf("#BackGroundPic") + "#BackGroundPic".length(),
                            oneLine.indexOf("}~n") + 3);
                    if (oneLine.indexOf("#BackGroundPic" + jsonPara) != -1) {
                        oneLine = oneLine.replace("#BackGroundPic" + jsonPara, "");
                    }
                } else if (!found) {
                    return oneLine;
                }
            }
            return oneLine;

        } catch (Exception ex) {
            throw new AppException(ex);
        }

    }

    /**
     * 打印txt模板，返回字符串格式的打印内容，末尾返回模板名称
     */
    public String printTxtModelAsTxtStrWithMbmc(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            // The image-free text followed by the template-name marker.
            String middleResultWithoutMbmc = printTxtModelAsTxtStr(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";
            return middleResultWithoutMbmc + mbmcTail;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，返回字符串格式的打印内容，末尾返回模板名称
     */
    public String printTxtModelAsTxtStrWithMbmc(String pBiz, String pgsmc) throws AppException {
        try {
            return printTxtModelAsTxtStrWithMbmc(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，返回字符串格式的打印内容(内容包含图片base64码)，末尾返回模板名称
     */
    public String printTxtModelAsTxtStrWithMbmcAndImgs(String pBiz, String pgsmc, boolean printHeaderForEachPage, boolean printFooterForEachPage) throws AppException {
        try {
            // Unlike printTxtModelAsTxtStrWithMbmc, the image and background commands with their
            // base64 data are kept, and the marker is appended after them.
            String txtToPrint = genTxtPrintMiddleResult(pBiz, pgsmc,printHeaderForEachPage,printFooterForEachPage);
            String mbmc = PrintFormatGetterFactory.getPrintFormatGetter().getMbmc(pBiz, pgsmc);
            String mbmcTail = "<!--dw-mbmc:" + mbmc + "-->";
            return txtToPrint + mbmcTail;
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }

    /**
     * 打印txt模板，返回字符串格式的打印内容(内容包含图片base64码)，末尾返回模板名称
     */
    public String printTxtModelAsTxtStrWithMbmcAndImgs(String pBiz, String pgsmc) throws AppException {
        try {
            return printTxtModelAsTxtStrWithMbmcAndImgs(pBiz, pgsmc, true, true);
        } catch (Exception ex) {
            throw new AppException(ex);
        }
    }



    /**
     * Moves the template-name marker to the end of the output. The kept text runs from the first
     * "<!--dw-mbmc:" to the first "-->" in the whole string. Example: "CMD<!--dw-mbmc:T-->" yields
     * commands for "CMD", then the preview, then "<!--dw-mbmc:T-->".
     */
    public String resolveTxtStrToHTML(String txtPrintMiddleResult) throws Exception {
        if (txtPrintMiddleResult == null || "".equals(txtPrintMiddleResult)) {
            throw new AppException("传入函数resolveTxtStrToHTML的TXT打印中间结果【txtPrintMiddleResult】为空，请检查!");
        }
        String mbmcDefine = "";
        if (txtPrintMiddleResult.indexOf("<!--dw-mbmc:") != -1) {
            mbmcDefine = txtPrintMiddleResult.substring(txtPrintMiddleResult.indexOf("<!--dw-mbmc:"), txtPrintMiddleResult.indexOf("-->") + 3);
            // Every marker is removed before parsing so that none is treated as a print command.
            txtPrintMiddleResult = txtPrintMiddleResult.replaceAll("<!--dw-mbmc:.*?-->", "");
        }
        /**
         *待解析的打印命令字符串
         */
        AbsolutePositionPrint absolutePositionPrint = new AbsolutePositionPrint(txtPrintMiddleResult);
        String lodopCommandStr = absolutePositionPrint.genLodopCommand();
        /**
         * 由打印命令字符串转换成的html预览内容
         */
        String htmlPreviewStr = "<!--dw-htmlpreviewstr-begin-->" + absolutePositionPrint.genPreviewHTML() + "<!--dw-htmlpreviewstr-end-->";

        return lodopCommandStr + htmlPreviewStr + mbmcDefine;
    }

    /**
     * Starting with an empty DataStore lets the print paths call rowCount() without a null check.
     */
    public SPrinter() {
        printDS = new DataStore();
    }

    /**
     * Caller parameters shared by every print call; the Jasper path also adds and removes picture
     * entries here.
     */
    HashMap<String, Object> para = new HashMap<>();

    /**
     * Row data for the report body, replaced by putDataStore and reset by clear().
     */
    DataStore printDS;

    boolean printBackground = false;

}

/*
 * Prepares print jobs for web pages. It resolves a print configuration for a template; for the et
 * style it also turns one DataStore, single values and pictures into an XML payload stored back on
 * that configuration. Each printPage overload sets the application's real root path, and in two
 * overloads the jgbh, on the data, runs loadPrintDataInfo, then picks a JSP view with the
 * configuration under the model key printer. The buffers dsbf and sbf belong to the instance and
 * are only appended to, so getEtXML reflects every load done on this factory.
 */
package com.solvovex.framework.dwPrint;

import com.solvovex.framework.custom.PrintCustomHandler;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.PathUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.util.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

/**
 * @disp 用于处理打印的工厂类
 */
public class PrintFactory
{
    /**
     * Replaced by the caller's object in loadPrintDataInfo; the constructor's empty instance only
     * serves until then.
     */
    private PrintDataInfo printInfo;
    /**
     * Null until set by loadPrintConfigInfo or resolved in loadPrintDataInfo; printPage reads its
     * style after loading, so it is set by then or an exception has already been thrown.
     */
    private PrintConfigInfo printConfig;
    /**
     * Holds the ROW elements built from the DataStore; getEtXML places it inside ROWDATA.
     */
    private StringBuffer dsbf = new StringBuffer();
    /**
     * Holds single-value and picture elements; getEtXML places it inside ALIASDATA.
     */
    private StringBuffer sbf = new StringBuffer();

    public PrintFactory()
    {
        printInfo = new PrintDataInfo();
    }

    /**
     * 向工厂类载入打印配置信息
     * @param printConfig
     */
    public void loadPrintConfigInfo(PrintConfigInfo printConfig)
    {
        // Setting this before loadPrintDataInfo makes that method skip the lookup by jgbh and
        // model name.
        this.printConfig = printConfig;
    }

    /**
     * 向工厂类载入打印数据信息
     * @param printinfo
     * @throws Exception
     */
    public void loadPrintDataInfo(PrintDataInfo printinfo) throws Exception
    {
        printInfo = printinfo;
        String jgbh = printInfo.getJgbh();
        String modelName = printInfo.getModelName();
        HashMap<String, String> singleHashMap = printInfo.getSingleValueMap();
        HashMap<String, String> singlePicHashMap = printInfo.getSinglePicValueMap();
        HashMap<String, DataStore> dsMap = printInfo.getDsMap();
        String printDirectH = printInfo.getPrintDirectH();
        // 如果模板名称为空 直接报错
        if (null == modelName)
            throw new BusinessException("打印模板的文件名为空！请检查程序看是否已指定打印模板");
        // 读取配置文件内容
        if (printConfig == null)
            printConfig = PrintCustomHandler.getPrintConfigInfo(jgbh, modelName);
        // 如果配置文件为空
        if (printConfig == null)
            throw new BusinessException("打印模板的配置文件为空，请检查数据库表中是否含有该模板的配置文件");
        // 如果打印类型为et打印
        if (printConfig.getPrintStyle().equalsIgnoreCase("et"))
        {
            // 载入打印文件至服务器指定位置
            putFileToServer();
            // At most one DataStore is accepted, so the loop below runs once or not at all; the
            // template file has already been written by this point even when this throws.
            if (dsMap.size() >= 2)
                throw new BusinessException("目前的实现仅仅支持一个DataStore!");
            // 载入配置文件中的配置的DataStore 并将读取的值保存在dsbf中
            Set<?> keySet = dsMap.keySet();
            Iterator<?> iterator = keySet.iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                putDataStore_et(dsbf, dsMap.get(key));
            }
            // 载入配置的单值
            Set<?> singleKeySet = singleHashMap.keySet();
            String singleString = null;
            Iterator<?> iterator1 = singleKeySet.iterator();
            while (iterator1.hasNext())
            {
                String key = (String) iterator1.next();
                singleString = singleHashMap.get(key);
                // A key mapped to null is written as an empty element, e.g. name -> null gives
                // <name></name>.
                if (null == singleString)
                    singleString = "";
                putSingleValue_et(sbf, key, singleString);
            }
            // 载入单张图片
            Set<String> singlePicKeySet = singlePicHashMap.keySet();
            String singlePicString = null;
            Iterator<String> iterator2 = singlePicKeySet.iterator();
            while (iterator2.hasNext())
            {
                String key = iterator2.next();
                singlePicString = singlePicHashMap.get(key);
                // Picture values are wrapped in CDATA by putSinglePicValue_et and do not go
                // through the special-character replacement used for other values.
                if (null == singlePicString)
                    singlePicString = "";
                putSinglePicValue_et(sbf, key, singlePicString);
            }
            // The XML is built from the whole buffers, which hold this call's fragments after
            // anything appended earlier on the same instance; the print direction is copied from
            // the data.
            printConfig.setPrintData(this.getEtXML());
            printConfig.setPrintDirectH(printDirectH);
        } else if (printConfig.getPrintStyle().equalsIgnoreCase("excel"))
        {
            // excel打印无需在此准备数据
        } else
            throw new BusinessException("系统暂不支持该类型的打印");
    }

    /**
     * 用于载入单张图片函数 (返回字符串内容)
     * 
     * @param sb
     * @param key
     * @param value
     * @throws AppException 
     */
    private void putSinglePicValue_et(StringBuffer sb, String key, String value) throws AppException
    {
        // The map key becomes the tag name, so it has to be a valid XML name; the value is
        // inserted unchanged inside CDATA.
        sb.append("<" + key + " type='picture' mime='image/jpeg' name='etpic.jpg' mode='402'>");
        sb.append("<![CDATA[");
        sb.append(value);
        sb.append("]]>");
        sb.append("</" + key + ">");
    }

    /**
     * 用于载入DataStore的方法 (返回字符串内容)
     * @param sb
     * @param vds
     * @throws AppException 
     */
    private void putDataStore_et(StringBuffer sb, DataStore vds) throws AppException
    {
        int count = vds.size();
        String[] columns = vds.getColumnName();
        int colCount = columns.length;
        // An empty DataStore adds nothing, leaving ROWDATA empty in the final XML.
        if (count == 0)
            return;
        String value = null;
        for (int row = 0; row < count; row++)
        {
            sb.append("<ROW>");
            for (int col = 0; col < colCount; col++)
            {
                sb.append("<" + columns[col] + ">");
                // A column missing from this row is written as an empty element rather than
                // skipped, so every ROW carries every column in column order.
                if (!vds.containsItem(row, columns[col]))
                    value = "";
                else
                    value = vds.getString(row, columns[col]);
                if (value == null)
                {
                    value = "";
                }
                // Special characters are replaced via XMLUtil first, then each backslash is
                // doubled: the regex matches one backslash and the replacement emits two, so a
                // value with one backslash between a and b comes out with two.
                value=(String) XMLUtil.replaceSpecialChr(value);
                value = value.replaceAll("\\\\", "\\\\\\\\");
                sb.append(value);
                sb.append("</" + columns[col] + ">");
            }
            sb.append("</ROW>");
        }
    }

    /**
     * 用于载入单值数据
     * 
     * @param sb
     * @param key
     * @param value
     * @throws AppException 
     */

    private void putSingleValue_et(StringBuffer sb, String key, String value) throws AppException
    {
        sb.append("<" + key + ">");
        // Same escaping as in putDataStore_et: XMLUtil replacement, then every backslash doubled.
        value=(String) XMLUtil.replaceSpecialChr(value);
        value = value.replaceAll("\\\\", "\\\\\\\\");
        sb.append(value);
        sb.append("</" + key + ">");
    }

    /**
     * 获取打印XML的方法
     * 
     * @return
     */
    public String getEtXML()
    {
        StringBuffer sb = new StringBuffer();
        // Single values and pictures go first under ALIASDATA, rows after under ROWDATA; the
        // header names gb2312 while the result is returned as a Java string.
        sb.append("<?xml version='1.0' encoding='gb2312'?>");
        sb.append("<EtCell>");
        sb.append("<ALIASDATA>");
        sb.append(sbf.toString());
        sb.append("</ALIASDATA>");
        sb.append("<ROWDATA>");
        sb.append(dsbf.toString());
        sb.append("</ROWDATA>");
        sb.append("</EtCell>");
        return sb.toString();
    }

    /**
     * 将打印模板文件内容写入服务器指定路径
     * 
     * @throws AppException
     */
    private void putFileToServer() throws AppException
    {
        // A positive column count skips writing the template file entirely.
        if (printConfig.getColNum() > 0)
            return;
        // 获取模板文件内容
        byte[] fileContent = printConfig.getFileContent();
        // 写入文件的文件夹位置
        File tmpfile = new File(printInfo.getFilePathPrefix() + printConfig.getFilePath());
        // The target directory is the application root plus the configured relative path, joined
        // by plain string concatenation.
        if (!tmpfile.exists())
        {
            tmpfile.mkdir();
        }
        // 将模板文件写到本地
        File modelFile = new File(tmpfile, printConfig.getFileName());
        // An existing template file is kept as-is, so changed template content in the
        // configuration does not replace it.
        if (!modelFile.exists())
        {
            try
            {
                modelFile.createNewFile();
                FileOutputStream outStream = new FileOutputStream(modelFile);
                outStream.write(fileContent);
                outStream.close();
            } catch (IOException ex)
            {
                // Any I/O failure while creating or writing the file becomes an AppException,
                // which loadPrintDataInfo passes on to printPage's catch.
                throw new AppException("无法建立中间文件！");
            }
        }
    }

    /**
     * Uses fixed views: et goes to the et print page and excel to etPrintPage.jsp. Any exception
     * from path resolution or loading is printed, stored as the exception request attribute, and
     * the et error page is returned instead.
     */
    public ModelAndView printPage(HttpServletRequest request, PrintDataInfo printinfo)
    {
        try
        {
            // 获取应用根路径
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            SessionUtil.getUser(request);
            printinfo.setFilePathPrefix(filePathPrefix);
            // 以下准备打印数据
            loadPrintDataInfo(printinfo);
            // 根据配置文件内容打印网页
            String printStyle = printConfig.getPrintStyle();
            if (printStyle.equalsIgnoreCase("et"))
                return new ModelAndView("jsp/print/et/printPage.jsp", "printer", printConfig);
            else if (printStyle.equalsIgnoreCase("excel"))
                return new ModelAndView("jsp/print/etPrintPage.jsp", "printer", printConfig);
            else
                return new ModelAndView("/jsp/errorMessage.jsp", "message", "系统目前暂不支持打印方式为【" + printStyle + "】的打印");
        } catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
    /**
     * Same flow as the first overload, but both et and excel styles render the view named by jsp.
     */
    public ModelAndView printPage(HttpServletRequest request, PrintDataInfo printinfo,String jsp)
    {
        try
        {
            // 获取应用根路径
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");
            SessionUtil.getUser(request);
            printinfo.setFilePathPrefix(filePathPrefix);
            // 以下准备打印数据
            loadPrintDataInfo(printinfo);
            // 根据配置文件内容打印网页
            String printStyle = printConfig.getPrintStyle();
            if (printStyle.equalsIgnoreCase("et"))
                return new ModelAndView(jsp, "printer", printConfig);
            else if (printStyle.equalsIgnoreCase("excel"))
                return new ModelAndView(jsp, "printer", printConfig);
            else
                return new ModelAndView("/jsp/errorMessage.jsp", "message", "系统目前暂不支持打印方式为【" + printStyle + "】的打印");
        } catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }  
    /**
     * Same as the first overload but sets jgbh on the data first, which drives the configuration
     * lookup when none was loaded, and does not call SessionUtil.getUser.
     */
    public ModelAndView printPage(HttpServletRequest request,String jgbh, PrintDataInfo printinfo)
    {
        try
        {
            // 获取应用根路径
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");

            printinfo.setFilePathPrefix(filePathPrefix);
            printinfo.setJgbh(jgbh);
            // 以下准备打印数据
            loadPrintDataInfo(printinfo);
            // 根据配置文件内容打印网页
            String printStyle = printConfig.getPrintStyle();
            if (printStyle.equalsIgnoreCase("et"))
                return new ModelAndView("jsp/print/et/printPage.jsp", "printer", printConfig);
            else if (printStyle.equalsIgnoreCase("excel"))
                return new ModelAndView("jsp/print/etPrintPage.jsp", "printer", printConfig);
            else
                return new ModelAndView("/jsp/errorMessage.jsp", "message", "系统目前暂不支持打印方式为【" + printStyle + "】的打印");
        } catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }
    /**
     * Combines the jgbh setting of the previous overload with the caller-chosen jsp view for both
     * et and excel styles.
     */
    public ModelAndView printPage(HttpServletRequest request,String jgbh, PrintDataInfo printinfo,String jsp)
    {
        try
        {
            // 获取应用根路径
            String filePathPrefix = PathUtil.getRealPath(request.getSession().getServletContext(), "/");

            printinfo.setFilePathPrefix(filePathPrefix);
            printinfo.setJgbh(jgbh);
            // 以下准备打印数据
            loadPrintDataInfo(printinfo);
            // 根据配置文件内容打印网页
            String printStyle = printConfig.getPrintStyle();
            if (printStyle.equalsIgnoreCase("et"))
                return new ModelAndView(jsp, "printer", printConfig);
            else if (printStyle.equalsIgnoreCase("excel"))
                return new ModelAndView(jsp, "printer", printConfig);
            else
                return new ModelAndView("/jsp/errorMessage.jsp", "message", "系统目前暂不支持打印方式为【" + printStyle + "】的打印");
        } catch (Exception e)
        {
            e.printStackTrace();
            request.setAttribute("exception", e);
            return new ModelAndView("/jsp/print/et/errorPage.jsp");
        }
    }

}

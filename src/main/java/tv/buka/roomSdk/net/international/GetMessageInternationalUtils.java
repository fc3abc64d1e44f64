package tv.buka.roomSdk.net.international;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.BaseResult;

/**
 * The texts of the REST API's error codes, in the app's languages, from the list res/raw/error_message.xml
 * ({@code <error code="n" zh="..." en="..."/>} entries).
 */
public class GetMessageInternationalUtils {
    private static List<SaxBean> errorList;

    /** Parses the error list. */
    public static List<SaxBean> getErrorList(Context context) throws Exception {
        final List<SaxBean> list = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.error_message)) {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    if ("error".equals(qName)) {
                        SaxBean bean = new SaxBean();
                        bean.setCode(Integer.parseInt(attributes.getValue("code")));
                        bean.setZh(attributes.getValue("zh"));
                        bean.setEn(attributes.getValue("en"));
                        list.add(bean);
                    }
                }
            });
        }
        return list;
    }

    /**
     * The text for the result's error code in the language chosen in the app (language_type, Chinese by
     * default); the server's own message when the code is not in the list or the list can't be read.
     */
    public static String getMessage(Context context, BaseResult result) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        for (SaxBean bean : errorList(context)) {
            if (bean.getCode() == result.getErrorcode()) {
                return "en".equals(language) ? bean.getEn() : bean.getZh();
            }
        }
        return result.getErrormsg() != null ? result.getErrormsg() : String.valueOf(result.getErrorcode());
    }

    private static synchronized List<SaxBean> errorList(Context context) {
        if (errorList == null) {
            try {
                errorList = getErrorList(context);
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<>();
            }
        }
        return errorList;
    }
}

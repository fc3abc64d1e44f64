package tv.buka.roomSdk.net.international;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import tv.buka.roomSdk.BukaRoomSDK;
import tv.buka.roomSdk.R;
import tv.buka.roomSdk.entity.BaseResult;
import tv.buka.roomSdk.util.SPUtil;

/**
 * The texts of the REST API's error codes, in the app's languages, from the list res/raw/error_message.xml
 * ({@code <error code="n" zh="..." en="..."/>} entries).
 */
public class GetMessageInternationalUtils {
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
     * The text for the result's error code from BukaRoomSDK.errorList, in the language chosen in the app
     * (language_type, Chinese by default); the server's own message when the list is missing or lacks the code.
     */
    public static String getMessage(Context context, BaseResult result) {
        String language = (String) SPUtil.get(context, "language_type", "language_chinese");
        if (BukaRoomSDK.errorList != null) {
            for (SaxBean bean : BukaRoomSDK.errorList) {
                if (bean.getCode() == result.getErrorcode()) {
                    return "language_english".equals(language) ? bean.getEn() : bean.getZh();
                }
            }
        }
        return result.getErrormsg() != null ? result.getErrormsg() : String.valueOf(result.getErrorcode());
    }
}

/*
 * Reads a country list from a UTF-8 XML stream with Android's pull parser, and writes one back out
 * as an XML string. parse walks the events in order. A Country start tag opens a new Country with
 * its numeric Code attribute, and EnName and CnName fill in the two names. The Country end tag
 * derives an index letter and a search key from the Chinese name, then adds the entry to the list.
 * serialize writes the same element names under a Countrys root, so its output has the shape parse
 * reads.
 */
package com.quamelio.my_library.util.country;

import android.util.Xml;

import com.quamelio.my_library.bean.Country;
import com.quamelio.my_library.bean.SearchSortKeyBean;
import com.quamelio.my_library.util.contact.PinYinUtil;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullCountryParser implements CountryParser {
    public static interface ParserCountryCallback{
        public void parserCompleted(List<Country> countryList);
    }

    @Override
    public List<Country> parse(InputStream is) throws Exception {
        // Both stay null until START_DOCUMENT creates the list and a Country start tag creates the
        // entry, so EnName and CnName tags are expected only inside a Country element.
        List<Country> countryList = null;
        Country country =null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        int eventType = parser.getEventType();
        while(eventType != XmlPullParser.END_DOCUMENT){
            switch(eventType){
                case XmlPullParser.START_DOCUMENT:
                    countryList = new ArrayList<Country>();
                    break;
                case XmlPullParser.START_TAG:
                    String startTag = parser.getName();
                    if(startTag.equals("Country")){
                        country = new Country();
                        // Code must be present and a decimal integer, otherwise parseInt throws
                        // and the whole parse fails.
                        country.setCode(Integer.parseInt(parser.getAttributeValue(null, "Code")));
                    }else if(startTag.equals("EnName")){
                        // Steps onto the text event to read the name; the next() at the end of the
                        // loop then moves past it.
                        eventType = parser.next();
                        country.setEnName(parser.getText());
                    }else if(startTag.equals("CnName")){
                        eventType = parser.next();
                        country.setCnName(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = parser.getName();
                    if(endTag.equals("Country")){

                        // Only a non-empty Chinese name yields a type name and search key;
                        // otherwise both stay unset on the entry.
                        String cName = country.getCnName();
                        if(null!=cName && !"".equals(cName)){
                            SearchSortKeyBean ss = PinYinUtil.converterPinYinToSearchBean(cName.trim());
                            String name = "#";
                            // The type name is the first short pinyin entry: a first entry B gives
                            // "B", while a null or empty list, or a value outside A–Z and # such
                            // as a lowercase letter, gives "#".
                            if(ss.getShortPinYinArray()!=null && !ss.getShortPinYinArray().isEmpty()){
                                name = String.valueOf(ss.getShortPinYinArray().get(0));
                                if(!"ABCDEFGHIJKLMNOPQRSTUVWXYZ#".contains(name)){
                                    name = "#";
                                }
                            }
                            country.setTypeName(name);
                            country.setSearchSortKeyBean(ss);
                        }

                        // Entries are added in document order, and country is cleared so the next
                        // Country tag starts fresh.
                        countryList.add(country);
                        country=null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return countryList;
    }


    @Override
    public String serialize(List<Country> countryList) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "Countrys");

        for(Country country : countryList){
            serializer.startTag("", "Country");
            // Code is written as its decimal string, which parse reads back with parseInt.
            serializer.attribute("", "Code", country.getCode()+"");

            serializer.startTag("", "EnName");
            serializer.text(country.getEnName());
            serializer.endTag("", "EnName");

            serializer.startTag("", "CnName");
            // A null Chinese name is written as an empty element, which parse reads back as null.
            serializer.text(country.getCnName() == null ? "" : country.getCnName());
            serializer.endTag("", "CnName");

            serializer.endTag("", "Country");
        }

        serializer.endTag("", "Countrys");
        serializer.endDocument();
        return writer.toString();
    }

}

/*
 * SAX handler that builds a list of banks from XML. A bank start tag records its name and opens a
 * fresh list, each number tag appends a name/rate pair to it, and the bank end tag stores that
 * list under the bank name. Read getList after parsing finishes.
 */
package com.ixnera.jishi.ui.personage;

import com.ixnera.jishi.model.RateBank;
import com.ixnera.jishi.model.RateNumber;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/rate_data.xml：每个 bank 节点是一家银行，
 * 其下的 number 节点是一个分期期数（name 如“3期”）和每期手续费率（rate）
 */
public class XmlRateHandler extends DefaultHandler {

    private List<RateBank> list = new ArrayList<>();
    private String bankName;
    private List<RateNumber> numberList;

    public List<RateBank> getList() {
        return list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName.equals("bank")) {
            bankName = attributes.getValue("name");
            numberList = new ArrayList<>();
        } else if (qName.equals("number")) {
            // Number elements must sit inside a bank element, or numberList is still null here; a
            // missing attribute is passed on as null.
            numberList.add(new RateNumber(attributes.getValue("name"), attributes.getValue("rate")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (qName.equals("bank")) {
            list.add(new RateBank(bankName, numberList));
        }
    }
}

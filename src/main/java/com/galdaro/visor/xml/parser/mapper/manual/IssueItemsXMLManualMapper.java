/*
 * Reads six integer issue settings from SAX attributes into an IssueItems. They come in
 * horizontal/vertical pairs: navmodeh/navmodev, nextpagh/nextpagv and ipadh/ipadv.
 */
package com.galdaro.visor.xml.parser.mapper.manual;

import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.parser.mapper.Mapper;

import org.xml.sax.Attributes;

public class IssueItemsXMLManualMapper implements Mapper<IssueItems, Attributes> {
    @Override
    public IssueItems map(Attributes dataSource) {
        IssueItems issue = new IssueItems();
        issue.setNavmodeh(LangUtils.Integer.valueOf(dataSource.getValue("navmodeh")));
        issue.setNavmodev(LangUtils.Integer.valueOf(dataSource.getValue("navmodev")));
        issue.setNextpagh(LangUtils.Integer.valueOf(dataSource.getValue("nextpagh")));
        issue.setNextpagv(LangUtils.Integer.valueOf(dataSource.getValue("nextpagv")));
        // The ipadh and ipadv attributes go into the setters named setmIpadh and setmIpadv.
        issue.setmIpadh(LangUtils.Integer.valueOf(dataSource.getValue("ipadh")));
        issue.setmIpadv(LangUtils.Integer.valueOf(dataSource.getValue("ipadv")));
        return issue;
    }
}

/*
 * Checks the HTML built by the rule formula viewer. Each formula step gets one line with its
 * bracket, the bracketed parameter, the operator caption and the quoted value, followed by the
 * logic word. The last step carries an empty logic span. The second test feeds JSON directly to
 * pin trimming, letter case, duplicate condition names and a missing value.
 */
package kd.swc.hsbp.formplugin.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import standin.TestShell;

class ExpressViewPluginTest {

    @Test
    void ruleOfTwoConditionsShowsOneLinePerConditionJoinedByTheLogicWord() {
        TestShell shell = new TestShell();
        String out = shell.run(DialogSupport.CALLER, "open example_dialogcaller", "click btnexpress", "show");
        assertTrue(out.contains("<span class='leftBracket'>(</span><span>【<span class='param'>职级</span>】</span>"
                + "<span class='comparisonOpt'>大于等于</span><span> \"<span class='value'>5</span>\" </span>"
                + "<span class='rightBracket'></span></br><span class='logic'>并且</span></br>"), out);
        assertTrue(out.contains("在范围内</span><span> \"<span class='value'>研发部,测试部</span>\" </span>"
                + "<span class='rightBracket'>)</span></br><span class='logic'></span></br></div>"), out);
        // Changing the caller's logical field to or swaps the joining word in the rebuilt HTML.
        out = shell.run("close", "set logical or", "click btnexpress", "show");
        assertTrue(out.contains("<span class='logic'>或者</span>"), out);
    }

    @Test
    void logicIsTrimmedAndOnlyAndMeansAndTheFirstOfTwoConditionsWithOneNameWins() {
        new TestShell();
        String data = "{\"conditionList\":[{\"name\":\"c1\",\"displayParam\":\"A\",\"operators\":\"=\",\"displayValue\":\"1\"},"
                + "{\"name\":\"c1\",\"displayParam\":\"B\",\"operators\":\"!=\"},"
                + "{\"name\":\"c2\",\"displayParam\":\"C\",\"operators\":\"is null\"}],"
                + "\"conditionExpressList\":[{\"name\":\"c1\",\"logical\":\" and \"},{\"name\":\"c2\",\"logical\":\"AND\"},"
                + "{\"name\":\"c1\",\"logical\":\"\"}]}";
        FormView view = DialogSupport.open("example_expressview", "data", data);
        String html = (String) DialogSupport.state(view, "htmlap", "content");
        // Name c1 is used by two formula steps, and both render condition A, the first c1 in the
        // list; the later condition B never appears.
        assertEquals(2, html.split("【<span class='param'>A</span>】", -1).length - 1, html);
        // The is-null step has no value, so its value span is empty instead of quoted.
        assertTrue(!html.contains(">B<") && html.contains("为空</span><span></span>"), html);
        // " and " counts as and once trimmed, but "AND" yields the or word, and the empty logic of
        // the last step leaves an empty span.
        assertTrue(html.indexOf("并且") < html.indexOf("或者") && html.endsWith("<span class='logic'></span></br></div>"), html);
    }
}

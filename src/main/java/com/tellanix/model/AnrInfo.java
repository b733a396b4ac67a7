package com.tellanix.model;

import android.content.Context;
import android.text.TextUtils;

import com.tellanix.Kv;
import com.tellanix.Kvable;
import com.tellanix.ReportAnrFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 本应用的 ANR 信息，取自 ReportAnrFile；没有新的 ANR 时为空.
 */
public class AnrInfo implements Kvable {
    public String anr_content;

    public AnrInfo(Context ctx) {
        // Read once, at construction, so later ANRs need a new AnrInfo. The content may be null or
        // empty.
        anr_content = new ReportAnrFile(ctx, ctx.getPackageName()).getAnrContent();
    }

    /** Empty when the trace has no new block for this package. */
    @Override
    public List<Kv> toKvList() {
        List<Kv> kvList = new ArrayList<Kv>();
        // isEmpty covers both null and "", so either one gives an empty list.
        if (!TextUtils.isEmpty(anr_content)) {
            kvList.add(new Kv("anr_content", anr_content));
        }
        return kvList;
    }
}

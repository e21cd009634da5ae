/*
 * Starts PdfViewer with a PDF link in the "id" extra and follows the fetch through to the viewer.
 * pdfium cannot load on the JVM, so a fetch that succeeds shows up as PDFView logging "load pdf
 * error" with an UnsatisfiedLinkError. A missing file instead ends with the progress bar gone and
 * a toast.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * PdfViewer as X_VideoPlay / Download_normal start it, with the PDF's URL in "id". The PDF is
 * fetched and handed to PDFView; decoding it is pdfium's native code, which the JVM can't run.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    @Test
    public void fetchesThePdfAndHandsItsBytesToTheViewer() throws Exception {
        StubServer.ensureRunning();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PdfViewer.class);
        i.putExtra("id", StubServer.BASE + "pdf/book.pdf");
        PdfViewer a = Robolectric.buildActivity(PdfViewer.class, i).setup().get();
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());

        ShadowLog.LogItem error = null;
        // Up to 100 rounds of a 50 ms sleep plus a main-looper idle, about 5 s. The log is
        // searched every round because the result only arrives after background work.
        for (int n = 0; n < 100 && error == null; n++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PDFView");
            for (ShadowLog.LogItem l : logs) if ("load pdf error".equals(l.msg)) error = l;
        }
        // The fetched bytes reached pdfium's native open (a null stream would fail before it).
        assertTrue(String.valueOf(error == null ? null : error.throwable), error != null && error.throwable instanceof UnsatisfiedLinkError);
        // The failed native open leaves the progress bar as it was.
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
    }

    @Test
    public void aMissingPdfEndsTheWaitWithAMessage() throws Exception {
        StubServer.ensureRunning();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PdfViewer.class);
        i.putExtra("id", StubServer.BASE + "pdf/missing.pdf");
        PdfViewer a = Robolectric.buildActivity(PdfViewer.class, i).setup().get();
        // Waits up to 5 s for the bar to go. idleUntil never throws on timeout, so the assertion
        // below is what fails if the wait ran out.
        ProgramStart.idleUntil(() -> a.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals("Unable to load the document", ShadowToast.getTextOfLatestToast());
    }
}

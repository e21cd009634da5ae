/*
 * Shows a dialog with the lesson steps as a numbered list and a button that closes it; the text is
 * built once, when the dialog is created.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.galrino.cimodrama.R;

/** The lesson page's learning plan: the order in which to work through a lesson's sections. */
public class LearningPlanDialog extends Dialog {

    /**
     * Shown in this order and numbered from 1, so adding or reordering entries changes the plan
     * directly.
     */
    private static final String[] STEPS = {
            "شاهد الفيديو كاملاً دون ترجمة",
            "تعلّم الكلمات الجديدة واحفظ ما تريد في قاموسك",
            "اقرأ النص مع الترجمة ثم بدونها",
            "أجب عن الأسئلة",
            "أكمل تمارين القواعد",
            "تدرّب على الحوار بإخفاء السطور",
            "استمع وكرّر الجمل بصوت عالٍ",
            "رتّب الكلمات لبناء الجمل"
    };

    public LearningPlanDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_learning_plan);
        // Builds lines like "1. step" joined by newlines, with no trailing newline after the last
        // step.
        StringBuilder plan = new StringBuilder();
        for (int i = 0; i < STEPS.length; i++) {
            if (i > 0) plan.append('\n');
            plan.append(i + 1).append(". ").append(STEPS[i]);
        }
        ((TextView) findViewById(R.id.tv_plan_steps)).setText(plan);
        findViewById(R.id.btn_plan_close).setOnClickListener(v -> dismiss());
    }
}

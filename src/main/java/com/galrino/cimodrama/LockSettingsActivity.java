package com.galrino.cimodrama;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.example.util.KidsLockManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * شاشة إعدادات القفل.
 * <p>
 * - تعيين/تغيير الرقم السري.<br>
 * - تحديد الأقسام المقفلة.<br>
 * - تفعيل القفل بالبصمة.<br>
 * - ضبط سؤال الاسترجاع وإجابته.<br>
 * - زر "إلغاء القفل" الذي يُصفّر كل الإعدادات.
 */
public class LockSettingsActivity extends AppCompatActivity {

    // أقسام ثابتة تُضاف دائماً في أعلى قائمة الأقسام.
    public static final String OPTION_FAV = "المفضلة";
    /**
     * The new PIN is stored at once. If a later check below returns, it stays saved while
     * sections, recovery question and fingerprint keep their old values.
     */
    public static final String OPTION_SEARCH = "البحث";
    public static final String OPTION_DOWNLOAD = "التنزيلات";

    // قائمة افتراضية تُستَعمل فقط في حال لم تُمرَّر أقسام عبر Intent.
    private static final String[] DEFAULT_SECTIONS = {
            "دراما", "سينما", "انمي وكرتون", "بث مباشر", "برامج ومصارعة",
            "الرياضة", "أغاني", "ألعاب", "كتب", "يوتيوب",
            "القرآن الكريم", "مسرحيات", "القصائد", "الطبخ", "بودكاست",
            "الطقس", "تعلم الانجليزية", "راديو", "الأخبار", "الجيم والغذاء",
            "الراحة النفسية"
    };

    private EditText etPin, etPinConfirm, etQuestion, etAnswer;
    private SwitchCompat swFingerprint;
    private LinearLayout sectionsContainer;
    private final ArrayList<CheckBox> sectionBoxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kids_lock_settings);

        etPin = findViewById(R.id.kls_pin);
        etPinConfirm = findViewById(R.id.kls_pin_confirm);
        etQuestion = findViewById(R.id.kls_question);
        etAnswer = findViewById(R.id.kls_answer);
        swFingerprint = findViewById(R.id.kls_fingerprint_switch);
        sectionsContainer = findViewById(R.id.kls_sections_container);
        Button btnSave = findViewById(R.id.kls_save);
        Button btnReset = findViewById(R.id.kls_reset);

        TextView tvStatus = findViewById(R.id.kls_status);
        // Read once here and not refreshed while the screen stays open.
        if (KidsLockManager.hasPin(this)) {
            tvStatus.setText("القفل مفعّل ✓ (الرقم السري معيّن)");
        } else {
            tvStatus.setText("القفل غير مفعّل — لا يوجد رقم سري بعد");
        }

        // حقول رقمية مخفية كالرقم السري.
        etPin.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etPinConfirm.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        swFingerprint.setChecked(KidsLockManager.isFingerprintEnabled(this));
        if (!KidsLockManager.isFingerprintAvailable(this)) {
            swFingerprint.setEnabled(false);
            swFingerprint.setText("البصمة (غير متوفرة على هذا الجهاز)");
        }
        // Attached after the stored state is applied, so restoring it shows no toast. The
        // setChecked(false) below re-enters this listener with isChecked false, which passes the
        // check, so it does not loop.
        swFingerprint.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // لا يسمح بتفعيل البصمة إن لم تكن متوفرة على الجهاز.
            if (isChecked && !KidsLockManager.isFingerprintAvailable(this)) {
                Toast.makeText(this,
                        "لا توجد بصمة مسجّلة على الجهاز",
                        Toast.LENGTH_LONG).show();
                swFingerprint.setChecked(false);
            }
        });

        // عرض الحالة الحالية لسؤال الاسترجاع.
        TextView tvRecoveryStatus = findViewById(R.id.kls_recovery_status);
        if (KidsLockManager.hasRecovery(this)) {
            tvRecoveryStatus.setText("السؤال الحالي: " + KidsLockManager.getRecoveryQuestion(this)
                    + "\nاترك الحقلين فارغين للإبقاء عليه");
        } else {
            tvRecoveryStatus.setText("لم يتم ضبط سؤال استرجاع بعد");
        }

        buildSectionCheckboxes();

        btnSave.setOnClickListener(v -> save());
        btnReset.setOnClickListener(v -> {
            KidsLockManager.clearAll(this);
            Toast.makeText(this, "تم إيقاف القفل وتصفير الإعدادات", Toast.LENGTH_SHORT).show();
            finish();
        });

        // الحماية: إن وُجد رقم سري تُخفى الشاشة حتى تنجح المصادقة، وعند
        // الإلغاء تُغلَق. إن لم يكن هناك رقم سري تبقى الشاشة مكشوفة.
        final View root = findViewById(R.id.kls_root);
        // Views and listeners are all set up before hiding, so success only has to show the root.
        // While hidden, the reset button cannot be reached until authentication succeeds.
        if (KidsLockManager.hasPin(this)) {
            root.setVisibility(View.GONE);
            KidsLockManager.requireAuth(this,
                    () -> root.setVisibility(View.VISIBLE),
                    this::finish);
        }
    }

    private void buildSectionCheckboxes() {
        // الأقسام الممرّرة عبر Intent، مع القائمة الافتراضية كاحتياط.
        ArrayList<String> sections = getIntent().getStringArrayListExtra("sections");
        // An empty extra is treated like a missing one.
        if (sections == null || sections.isEmpty()) {
            sections = new ArrayList<>(Arrays.asList(DEFAULT_SECTIONS));
        }

        // المفضلة/البحث/التنزيلات تُضاف يدوياً في الأعلى دون تكرار.
        ArrayList<String> allSections = new ArrayList<>();
        allSections.add(OPTION_FAV);
        allSections.add(OPTION_SEARCH);
        allSections.add(OPTION_DOWNLOAD);
        // contains also drops repeats within the passed list itself, keeping first-seen order.
        for (String s : sections) {
            if (!allSections.contains(s)) allSections.add(s);
        }

        Set<String> locked = KidsLockManager.getLockedSections(this);
        // ألوان النص ومربع الاختيار من ألوان الثيم.
        int kidsText = androidx.core.content.ContextCompat.getColor(
                this, R.color.color_text);
        int kidsAccent = androidx.core.content.ContextCompat.getColor(
                this, R.color.color_brigh2);
        for (String s : allSections) {
            CheckBox cb = new CheckBox(this);
            cb.setText(s);
            cb.setTextColor(kidsText);
            cb.setTextSize(16);
            // setPadding takes pixels, while setTextSize(16) is in sp.
            cb.setPadding(8, 16, 8, 16);
            // Only names in the built list get a box, and save() writes back only boxes. A stored
            // locked section missing from this list is dropped on the next save.
            cb.setChecked(locked.contains(s));
            // save() reads the name from the tag, not the displayed text.
            cb.setTag(s);
            // لون مربع الاختيار حسب الثيم
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(cb, ColorStateList.valueOf(kidsAccent));
            sectionsContainer.addView(cb);
            sectionBoxes.add(cb);
        }
    }

    private void save() {
        // الأقسام المختارة.
        Set<String> chosen = new HashSet<>();
        for (CheckBox cb : sectionBoxes) if (cb.isChecked()) chosen.add((String) cb.getTag());

        // الرقم السري: إن ترك الحقلان فارغين يُبقى على الرمز الحالي.
        String pin = etPin.getText().toString().trim();
        String pinConfirm = etPinConfirm.getText().toString().trim();
        if (!pin.isEmpty() || !pinConfirm.isEmpty()) {
            // Java's \d matches only ASCII 0-9, so Arabic-Indic digits are rejected. A filled
            // confirm field with an empty PIN also fails here, with the digits-only message.
            if (!pin.matches("\\d+")) {
                Toast.makeText(this, "الرقم السري يجب أن يكون أرقام فقط", Toast.LENGTH_SHORT).show();
                return;
            }
            // Bounds are inclusive: "0123" (4 digits) passes, 13 digits fail. Leading zeros are
            // kept since the PIN stays a string.
            if (pin.length() < 4 || pin.length() > 12) {
                Toast.makeText(this, "الرقم السري من 4 إلى 12 رقم", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!pin.equals(pinConfirm)) {
                Toast.makeText(this, "الرقم السري وتأكيده غير متطابقين", Toast.LENGTH_SHORT).show();
                return;
            }
            KidsLockManager.setPin(this, pin);
        }

        // لا يُقفَل أي قسم بلا رقم سري.
        if (!chosen.isEmpty() && !KidsLockManager.hasPin(this)) {
            Toast.makeText(this,
                    "عيّن رقماً سرياً أولاً قبل قفل الأقسام",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // سؤال الاسترجاع: كلا الحقلين فارغان → إبقاء السؤال الحالي كما هو.
        // ملء الحقلين معاً → ضبط/استبدال السؤال. حقل واحد فقط ممتلئ → رسالة خطأ.
        String question = etQuestion.getText().toString().trim();
        String answer = etAnswer.getText().toString().trim();
        // Booleans compared with != act as exclusive or: true only when exactly one field is
        // filled.
        if (question.isEmpty() != answer.isEmpty()) {
            Toast.makeText(this, "أدخل سؤال الاسترجاع وإجابته معاً", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!question.isEmpty() && !answer.isEmpty()) {
            KidsLockManager.setRecovery(this, question, answer);
        }

        // لا يُقفَل أي قسم بلا سؤال استرجاع مضبوط.
        if (!chosen.isEmpty() && !KidsLockManager.hasRecovery(this)) {
            Toast.makeText(this,
                    "لازم تضبط سؤال استرجاع وإجابته قبل قفل الأقسام",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Replaces the whole stored set; an empty set stores no locked section.
        KidsLockManager.setLockedSections(this, chosen);

        boolean fp = swFingerprint.isChecked();
        // Checked again because the switch can show a stored "on" while disabled as unavailable.
        if (fp && !KidsLockManager.isFingerprintAvailable(this)) {
            // البصمة غير متوفرة → لا يُفعَّل القفل بالبصمة.
            fp = false;
        }
        // Stored even when no section is chosen.
        KidsLockManager.setFingerprintEnabled(this, fp);

        Toast.makeText(this, "تم حفظ الإعدادات", Toast.LENGTH_SHORT).show();
        finish();
    }
}

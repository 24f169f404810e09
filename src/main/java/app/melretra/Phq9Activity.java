/*
 * Builds the questionnaire at runtime: for each of nine question texts from resources it adds a
 * numbered label and a radio group with one button per answer string, then a submit button. Submit
 * walks the groups in order and stops at the first unanswered one with a toast; otherwise the
 * chosen answer positions become the result.
 */
package app.melretra;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The PHQ-9 questionnaire. Submitting with every question answered returns RESULT_OK and the
 * answers in "phq9Sum", as a record that DiaryHelper.getSumFromPhq9 reads; back cancels.
 */
public class Phq9Activity extends AppCompatActivity {

    /**
     * One group per question; its length sets how many texts are read and how many answers the
     * record holds.
     */
    private final RadioGroup[] groups = new RadioGroup[9];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phq9);
        LinearLayout questions = findViewById(R.id.phq9Questions);
        String[] answers = getResources().getStringArray(R.array.phq9_answers);
        String[] texts = getResources().getStringArray(R.array.phq9_questions);
        // The question array needs at least nine texts, or indexing it throws.
        for (int i = 0; i < groups.length; i++) {
            TextView question = new TextView(this);
            question.setText((i + 1) + ". " + texts[i]);
            questions.addView(question);
            groups[i] = new RadioGroup(this);
            for (String answer : answers) {
                RadioButton button = new RadioButton(this);
                button.setText(answer);
                groups[i].addView(button);
            }
            questions.addView(groups[i]);
        }
        Button submit = new Button(this);
        submit.setText("Submit");
        submit.setOnClickListener(v -> submit());
        questions.addView(submit);
    }

    private void submit() {
        String[] record = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            RadioGroup group = groups[i];
            // The answer is the checked button's position in its group; with nothing checked the
            // id is -1, findViewById finds no view and indexOfChild gives -1.
            int answer = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
            if (answer == -1) {
                Toast.makeText(this, "Please answer question " + (i + 1), Toast.LENGTH_SHORT).show();
                return;
            }
            // Position 0 is the first answer string, so with four answers the values run 0 to 3,
            // the range getSumFromPhq9 accepts.
            record[i] = String.valueOf(answer);
        }
        // Example: answers 0,1,2,3,0,1,2,3,0 give the record "0,1,2,3,0,1,2,3,0", which sums to
        // 12; the extra carries the answers, not their sum.
        setResult(RESULT_OK, new Intent().putExtra("phq9Sum", String.join(",", record)));
        finish();
    }
}

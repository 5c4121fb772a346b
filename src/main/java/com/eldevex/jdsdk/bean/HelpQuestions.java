/*
 * Holds help-center question and answer pairs as plain QuestionItem getters and setters;
 * QuestionAdapter shows and searches the question text.
 */
package com.eldevex.jdsdk.bean;

/**
 * 客服中心的常见问题
 */
public class HelpQuestions {

    public static class QuestionItem {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}

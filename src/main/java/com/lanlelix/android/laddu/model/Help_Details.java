/*
 * A holder for one question and answer entry with three more strings: add, less and id, each read
 * and written through a getter and setter.
 */
package com.lanlelix.android.laddu.model;

public class Help_Details {

    String question,answer,add, less,id;

    public Help_Details(){}

    /**
     * The argument order is question, answer, id, add, less, with id third. Callers must pass the
     * values in that order, even though the fields are declared in a different order.
     */
    public Help_Details( String question,  String answer,  String id,  String add,  String less) {
        this.question = question;
        this.answer = answer;
        this.add = add;
        this.less = less;
        this.id = id;
    }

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

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getLess() {
        return less;
    }

    public void setLess(String less) {
        this.less = less;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

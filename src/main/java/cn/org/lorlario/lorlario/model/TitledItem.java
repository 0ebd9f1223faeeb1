package cn.org.lorlario.lorlario.model;

/**
 * A spinner item: text is shown, value is what gets sent.
 */
public class TitledItem extends LabelProvider {
    public String text;
    public String value;

    public TitledItem(String text, String value) {
        this.text = text;
        this.value = value;
    }

    @Override
    public String getLabel() {
        return this.text;
    }
}

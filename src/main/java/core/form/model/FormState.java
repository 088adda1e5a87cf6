package core.form.model;

/**
 * The state of a drawn form page: its data.
 */
public class FormState
{
    public FormData data;
}

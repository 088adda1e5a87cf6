package core.form.model;

/**
 * The data of a drawn form.
 */
public class FormData
{
}

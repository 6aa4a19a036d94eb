/*
 * Holds a note point's name and description and joins them into one text. When both are present it
 * gives the title, a newline and the description; when only one is present, just that one; when
 * neither is, an empty string.
 */
package im.xingzhe.gpx;

class NoteTextBuffer {
    public String title = "";
    public String description = "";

    public void clear() {
        this.title = "";
        this.description = "";
    }

    public String buildText() {
        StringBuilder builder = new StringBuilder();
        if (!title.equals("") && !description.equals("")) {
            builder.append(title);
            builder.append("\n");
            builder.append(description);
        } else if (!title.equals("")) {
            builder.append(title);
        } else if (!description.equals("")) {
            builder.append(description);
        }
        return builder.toString();
    }
}

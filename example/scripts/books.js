// Title rule of the example's book entity: trims the title, and refuses a reserved one.
// The script evaluates to the object whose functions the validations call.
({
    checkTitle: function (title) {
        var trimmed = title.trim();
        if (trimmed.toLowerCase() === "untitled") {
            return { message: "The title is reserved" };
        }
        return { value: trimmed };
    }
})

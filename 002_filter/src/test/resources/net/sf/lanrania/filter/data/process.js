({
    process: function (data) {
        return { email: data.get("email"), role: "reader" };
    }
})

({
  upper: function (text) {
    return text.length > 2 ? { value: text.toUpperCase() } : { message: "Too short" };
  }
})

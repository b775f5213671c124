function greet() {
	document.getElementById("greeting").innerHTML = "Hello from the demo app";
}
